package lorbeno;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.Stack;

public abstract class OptimizationStrategy{	
	LorbeNo parent;
	Random rnd=new Random();
	Point topleft=new Point();
	int lX,lY,lUX,lUY,lVX,lVY;
	int rX,rY,rUX,rUY,rVX,rVY;
	int realEncWidth, realEncHeight;
	
	public static final int FORCE_ROTATIONS=1;
	public static final int BIGOFFSET=2;
	
	public abstract SpaceRect runOptimization(ArrayList<SpaceRect> toOptimize,LorbeNo par, int runOptions);
	
	public abstract ArrayList<SpaceRect> getFullRects();
	public abstract ArrayList<SpaceRect> getFreeRects();

	
	/**
	 * Odstrani z volneho priestoru vyplnene miesto.
	 * 
	 * @param s vyplnene miesto
	 * @param encFree zoznam volnych priestorov
	 */
	void adjustFreeSpace(SpaceRect s, ArrayList<SpaceRect> encFree){

	SpaceRect f;
	Stack<SpaceRect> toFree=new Stack<>(); // zasobnik odstranovanych prvkov z volneho priestoru

	//prejde jednotlive volne priestory a kazdy, ktory s interaguje, nahradi zvysnymi volnymi priestormi
	for(int i=encFree.size()-1;i>=0;i--){
		f=encFree.get(i);
		if(f.interaction(s)){
			toFree.push(f);
			if((s.y>f.y)) //vyska
				encFree.add(new SpaceRect(f.x, f.y, f.width, s.y-f.y));
			if((s.y+s.height<f.y+f.height)) //vyska
				encFree.add(new SpaceRect(f.x, s.y+s.height, f.width, (f.y+f.height)-s.y-s.height));
			if(s.x>f.x) // sirka
				encFree.add(new SpaceRect(f.x, f.y, s.x-f.x, f.height));
			if(s.x+s.width<f.x+f.width) //sirka
				encFree.add(new SpaceRect((s.x+s.width), f.y,(f.x+f.width)-s.x-s.width, f.height));
		}
	}

	while(!toFree.empty())
		encFree.remove(toFree.pop());
		// volne priestory obsiahnute v inych odstrani
		int i=0;
		outer:
		while(i<encFree.size()){//kazda zostavajuca volna plocha
			int j=i+1;
			while(j<encFree.size()){
				SpaceRect r=encFree.get(i);
				SpaceRect examined=encFree.get(j);
				if (r.isSubRect(examined)){
					encFree.remove(r);
					continue outer;
				}
				if(examined.equals(r)||examined.isSubRect(r)){
					encFree.remove(j);
				}
				else
					j++;
			}
			i++;
	}
	
}

	/**
	 * Posunie topleft o najvacsie prekrytie s lavym alebo hornym susednym obrazkom.
	 * 
	 * @param full
	 * @param toCheck
	 */
	void checkOverleap(ArrayList<SpaceRect> full, SpaceRect toCheck){	
		int shiftX=0;
		int shiftY=0;

		if(topleft.x>0){
			for (Iterator<SpaceRect> iterator = full.iterator(); iterator.hasNext();) {
				SpaceRect r=iterator.next();
				if (r.x+r.width==topleft.x)
					if((r.y<=topleft.y)&&((r.y+r.height)>=(topleft.y+toCheck.height))){
						shiftX=checkHorizontalOverleap(r, toCheck);
						break;
					}
			}
		}
		
		if(topleft.y>0){
			for (Iterator<SpaceRect> iterator = full.iterator(); iterator.hasNext();) {
				SpaceRect r=iterator.next();
				if (r.y+r.height==topleft.y)		    	
					if((r.x<=topleft.x)&&((r.x+r.width)>=(topleft.x+toCheck.width))){
						shiftY=checkVerticalOverleap(r, toCheck);
						break;
					}
			}
		}

		if(shiftX>shiftY){ // horizontalny posun
			topleft.x-=shiftX;
		} else {
			topleft.y-=shiftY; // vertikalny posun
		}
	}

	/**
	 * Prekrytie praveho obrazka s lavym, s ohladom na rotaciu oboch.
	 * @param left lavy obrazok
	 * @param right pravy obrazok
	 * @return pocet prekryvajucich sa stlpcov
	 */
	int checkHorizontalOverleap(SpaceRect left, SpaceRect right){
		if(!left.isRotated()){			
			lX=left.width-1;
			lY=right.y-left.y;		
			lUX=0; 
			lUY=1;;
			lVX=1;
			lVY=0;
		}else{			
			lX=right.y-left.y;
			lY=0;		
			lUX=1; 
			lUY=0;
			lVX=0;
			lVY=-1;
		}
		if(!right.isRotated()){			
			rX=0;
			rY=0;		
			rUX=0; 
			rUY=1;
			rVX=1;
			rVY=0;
		}else{			
			rX=0;
			rY=right.width-1;		
			rUX=1; 
			rUY=0;
			rVX=0;
			rVY=-1;
		}
		return getOverleap(left,right,right.height,Math.min(left.width, right.width));
	}
	
	/**
	 * Prekrytie dolneho obrazka s hornym, s ohladom na rotaciu oboch.
	 * @param top horne zobrazenie
	 * @param bottom dolu zobrazenie
	 * @return pocet prekryvajucich sa riadkov
	 */
	int checkVerticalOverleap(SpaceRect top, SpaceRect bottom){
		if(!top.isRotated()){			
			lX=bottom.x-top.x;
			lY=top.height-1;		
			lUX=1; 
			lUY=0;
			lVX=0;
			lVY=1;

		}else{			
			lX=top.height-1;
			lY=top.width-1-(bottom.x-top.x);		
			lUX=0; 
			lUY=-1;
			lVX=1;
			lVY=0;
		}
		if(!bottom.isRotated()){			
			rX=0;
			rY=0;		
			rUX=1; 
			rUY=0;
			rVX=0;
			rVY=1;
		}else{			
			rX=0;
			rY=bottom.width-1;		
			rUX=0; 
			rUY=-1;
			rVX=1;
			rVY=0;
		}
		return getOverleap(top,bottom,bottom.width,Math.min(top.height, bottom.height));
	}
	
	/**
	 * Najvacsie pocet radov, v ktorych sa obrazky pixelovo zhoduju.
	 * 
	 * @param first prvy obrazok
	 * @param second druhy obrazok
	 * @param pixels dlzka jedneho radu
	 * @param maxOverleap najvacsie testovane prekrytie
	 * @return pocet zhodnych radov
	 */
	int getOverleap(SpaceRect first, SpaceRect second, int pixels, int maxOverleap){
		int count,jlX,jlY,jrX,jrY,ilX,ilY,irX,irY;
		BufferedImage imFirst,imSecond;
		
		imFirst=(BufferedImage)parent.getImage(first.id);
		imSecond=(BufferedImage)parent.getImage(second.id);
		
		for(count=0;count<maxOverleap;count++){
			jlX=jlY=jrX=jrY=0;
			for(int j=0;j<=count;j++){ // for each row of overleap
				ilX=ilY=irX=irY=0;
				for(int i=0;i<pixels;i++){ // test one row
					if(imFirst.getRGB(lX+jlX+ilX,lY+jlY+ilY)!=imSecond.getRGB(rX+jrX+irX,rY+jrY+irY)){
						return count; // if at least 1 px differes, the overllap is not valid
					}
					ilX+=lUX; ilY+=lUY; irX+=rUX; irY+=rUY;
				}
				jlX+=lVX; jlY+=lVY; jrX+=rVX; jrY+=rVY;
			}
			lX-=lVX; lY-=lVY; // test one row deeper
		}
		return count;
	}
}
