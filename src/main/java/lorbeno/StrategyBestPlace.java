package lorbeno;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Strategia najlepsieho miesta: obdlzniky od najvacsieho, kazdy na volne miesto,
 * ktore najmenej zvacsi obalku.
 */
public class StrategyBestPlace extends OptimizationStrategy{
	ArrayList<SpaceRect> full;
	ArrayList<SpaceRect> free;
	volatile ArrayList<SpaceRect> shownFull;
	volatile ArrayList<SpaceRect> shownFree;
	int options;

	public SpaceRect runOptimization(ArrayList<SpaceRect> toOptimize, LorbeNo par, int runOptions){
		parent=par;
		sortLargestFirst(toOptimize);
		return place(toOptimize, runOptions, (runOptions&FORCE_ROTATIONS)!=0, true);
	}

	public ArrayList<SpaceRect> getFullRects(){
		return shownFull;
	}

	public ArrayList<SpaceRect> getFreeRects(){
		return shownFree;
	}

	/**
	 * Zoradi obdlzniky od najvacsieho.
	 */
	static void sortLargestFirst(ArrayList<SpaceRect> rects){
		SpaceRect.setCompareCriteria(SpaceRect.SORT_WEIGHT, SpaceRect.ORDER_DES, SpaceRect.SORT_HEIGHT, SpaceRect.ORDER_DES, SpaceRect.SORT_WIDTH, SpaceRect.ORDER_DES);
		Collections.sort(rects);
	}

	/**
	 * Ulozi obdlzniky v danom poradi, kazdy na jeho najlepsie miesto.
	 *
	 * @param order poradie obdlznikov
	 * @param runOptions FORCE_ROTATIONS, BIGOFFSET
	 * @param tryRotation skusit aj otoceny obdlznik
	 * @param show po kazdom ulozeni prekreslit
	 * @return obalka s ulozenymi obdlznikmi a volnym miestom
	 */
	SpaceRect place(List<SpaceRect> order, int runOptions, boolean tryRotation, boolean show){
		options=runOptions;
		int big=0;
		for(SpaceRect r:order)
			big+=Math.max(r.width, r.height);
		full=new ArrayList<>();
		free=new ArrayList<>();
		free.add(new SpaceRect(0, 0, big, big));
		realEncWidth=realEncHeight=0;

		for(SpaceRect r:order){
			placeRect(r, tryRotation);
			if(show)
				show(full, freeInEnclosure());
		}

		SpaceRect result=new SpaceRect(0, 0, realEncWidth, realEncHeight);
		for(SpaceRect r:full)
			result.addFullSpaceRect(r, r.x, r.y);
		for(SpaceRect f:freeInEnclosure())
			result.addFreeSpaceRect(f, f.x, f.y);
		return result;
	}

	/**
	 * Najde obdlzniku volne miesto s najmensou obalkou (potom kratsou dlhsou stranou, potom najviac vlavo hore)
	 * a ulozi ho tam.
	 */
	void placeRect(SpaceRect r, boolean tryRotation){
		SpaceRect best=null;
		boolean bestRotated=false;
		long bestArea=0;
		int bestSide=0;
		for(int turn=0;turn<(tryRotation ? 2 : 1);turn++){
			for(SpaceRect f:free){
				if(f.width<r.width||f.height<r.height)
					continue;
				int w=Math.max(realEncWidth, f.x+r.width);
				int h=Math.max(realEncHeight, f.y+r.height);
				long area=(long)w*h;
				int side=Math.max(w, h);
				if(best==null||area<bestArea||(area==bestArea&&(side<bestSide||(side==bestSide
						&&(f.y<best.y||(f.y==best.y&&f.x<best.x)))))){
					best=f;
					bestRotated=r.isRotated();
					bestArea=area;
					bestSide=side;
				}
			}
			if(tryRotation)
				r.rotate();
		}
		if(r.isRotated()!=bestRotated)
			r.rotate();

		topleft.setLocation(best.x, best.y);
		if((options&BIGOFFSET)==0)
			checkOverleap(full, r);
		r.x=topleft.x;
		r.y=topleft.y;
		full.add(r);
		adjustFreeSpace(r, free);
		realEncWidth=Math.max(realEncWidth, r.x+r.width);
		realEncHeight=Math.max(realEncHeight, r.y+r.height);
	}

	/**
	 * Volne miesto orezane na obalku.
	 */
	ArrayList<SpaceRect> freeInEnclosure(){
		ArrayList<SpaceRect> inside=new ArrayList<>();
		for(SpaceRect f:free){
			int w=Math.min(f.x+f.width, realEncWidth)-f.x;
			int h=Math.min(f.y+f.height, realEncHeight)-f.y;
			if(w>0&&h>0)
				inside.add(new SpaceRect(f.x, f.y, w, h));
		}
		return inside;
	}

	/**
	 * Zobrazi rozlozenie a pocka na prekreslenie.
	 */
	void show(ArrayList<SpaceRect> fullRects, ArrayList<SpaceRect> freeRects){
		shownFull=new ArrayList<>(fullRects);
		shownFree=freeRects;
		parent.updateObservers();
	}
}
