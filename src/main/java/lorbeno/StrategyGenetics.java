/*
 * Evolves the order in which the parent's best-place packer receives the rectangles, and with
 * FORCE_ROTATIONS also which rectangles are turned. Each individual is packed at once and scored
 * by the area of its enclosure. Tournament selection, order crossover and mutation build each
 * generation. The best individual so far is always kept and shown once per generation, and one run
 * packs 16 + 25 × 15 = 391 layouts.
 */
package lorbeno;

import java.util.ArrayList;

/**
 * Geneticky algoritmus: jedinec je poradie obdlznikov (a pri FORCE_ROTATIONS otocenie kazdeho),
 * ktore sa ulozi strategiou najlepsieho miesta; fitness je plocha obalky.
 */
public class StrategyGenetics extends StrategyBestPlace{
	static final int POPULATION=16;
	static final int GENERATIONS=25;
	static final int TOURNAMENT=3;
	static final float MUTATION=0.3f;

	ArrayList<SpaceRect> rects;

	/**
	 * Jedinec: poradie obdlznikov, ich otocenie a rozlozenie, ktore z nich vzniklo.
	 */
	class Individual{
		int[] order;
		boolean[] turn;
		SpaceRect layout;
		long area;

		Individual(int[] order, boolean[] turn){
			this.order=order;
			this.turn=turn;
			ArrayList<SpaceRect> toPlace=new ArrayList<>();
			// turn is indexed by rectangle, not by position, so a rectangle keeps its rotation
			// wherever the order moves it. Clones leave the input untouched, and place neither
			// tries rotations nor shows each step.
			for(int i:order){
				SpaceRect r=rects.get(i).clone();
				if(turn[i])
					r.rotate();
				toPlace.add(r);
			}
			layout=place(toPlace, options, false, false);
			area=(long)layout.width*layout.height;
		}
	}

	@Override
	public SpaceRect runOptimization(ArrayList<SpaceRect> toOptimize, LorbeNo par, int runOptions){
		parent=par;
		options=runOptions;
		sortLargestFirst(toOptimize);
		rects=toOptimize;
		int n=rects.size();

		// prva populacia: poradie od najvacsieho a nahodne poradia
		ArrayList<Individual> population=new ArrayList<>();
		int[] sorted=new int[n];
		for(int i=0;i<n;i++)
			sorted[i]=i;
		// The first individual is the largest-first order from sortLargestFirst, with nothing
		// turned.
		population.add(new Individual(sorted, new boolean[n]));
		while(population.size()<POPULATION){
			int[] order=sorted.clone();
			boolean[] turn=new boolean[n];
			for(int i=n-1;i>0;i--){
				int j=rnd.nextInt(i+1);
				int tmp=order[i]; order[i]=order[j]; order[j]=tmp;
			}
			// Without FORCE_ROTATIONS every turn stays false here and through crossover, since
			// both parents then carry only false.
			for(int i=0;i<n&&(options&FORCE_ROTATIONS)!=0;i++)
				turn[i]=rnd.nextBoolean();
			population.add(new Individual(order, turn));
		}

		Individual best=getBest(population);
		for(int g=0;g<GENERATIONS;g++){
			ArrayList<Individual> next=new ArrayList<>();
			next.add(best); // elitizmus
			while(next.size()<POPULATION)
				next.add(crossover(select(population), select(population)));
			population=next;
			best=getBest(population);
			show(best.layout.getFull(), best.layout.getFree());
		}

		return best.layout;
	}

	Individual getBest(ArrayList<Individual> population){
		Individual best=population.get(0);
		for(Individual i:population)
			if(i.area<best.area)
				best=i;
		return best;
	}

	/**
	 * Turnajovy vyber.
	 */
	Individual select(ArrayList<Individual> population){
		Individual best=null;
		for(int i=0;i<TOURNAMENT;i++){
			Individual c=population.get(rnd.nextInt(population.size()));
			if(best==null||c.area<best.area)
				best=c;
		}
		return best;
	}

	/**
	 * Krizenie zachovavajuce permutaciu (order crossover) a mutacia vymenou dvoch obdlznikov
	 * alebo otocenim jedneho.
	 */
	Individual crossover(Individual a, Individual b){
		int n=a.order.length;
		int from=rnd.nextInt(n);
		// to lies between from and n-1, so the slice copied from a is never empty.
		int to=from+rnd.nextInt(n-from);
		int[] order=new int[n];
		boolean[] used=new boolean[n];
		for(int i=from;i<=to;i++){
			order[i]=a.order[i];
			used[order[i]]=true;
		}
		// Example with n = 5, a = 0 1 2 3 4, b = 4 3 2 1 0, from = 1, to = 2: positions 1 and 2
		// take 1 and 2. Reading b from index 3 gives 1 (used), 0, 4, 3, 2 (used), placed at
		// positions 3, 4 and 0, so the child is 3 1 2 0 4.
		int pos=(to+1)%n;
		for(int k=0;k<n;k++){
			int gene=b.order[(to+1+k)%n];
			if(!used[gene]){
				order[pos]=gene;
				pos=(pos+1)%n;
			}
		}
		boolean[] turn=new boolean[n];
		for(int i=0;i<n;i++)
			turn[i]=rnd.nextBoolean() ? a.turn[i] : b.turn[i];

		if(rnd.nextFloat()<MUTATION){
			int i=rnd.nextInt(n), j=rnd.nextInt(n);
			int tmp=order[i]; order[i]=order[j]; order[j]=tmp;
		}
		if((options&FORCE_ROTATIONS)!=0&&rnd.nextFloat()<MUTATION){
			int i=rnd.nextInt(n);
			turn[i]=!turn[i];
		}
		return new Individual(order, turn);
	}
}
