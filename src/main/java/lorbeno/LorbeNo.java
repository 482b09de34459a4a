/*
 * Couples a packing strategy with the editor: optimisation runs and the free and full rectangle
 * lists come from the current strategy, and images are looked up by sprite ID in the editor's
 * project. The constructor registers itself with the editor frame and adds one observer.
 * updateObservers blocks its thread until another party sets redrawn.
 */
package lorbeno;

import editor.EditorFrame;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Representator spoluprace medzi obrazkom a strategiou.
 * @see OptimizationStrategy
 *
 */
public class LorbeNo extends Observable{
	
	OptimizationStrategy strategy;
	/**
	 * Volatile so a write by the redrawing thread is seen by the busy-wait loop.
	 */
	public volatile boolean redrawn;

	
	public LorbeNo(OptimizationStrategy strategy, Observer o){
		this.strategy=strategy;
		EditorFrame.getEditorFrame().setOptimization(this);	
		this.addObserver(o);
		
	}
	
	public SpaceRect runOptimization(ArrayList<SpaceRect> toOptimize, int runOptions)
	{
		return strategy.runOptimization(toOptimize,this,runOptions);
	}
	
	public void setStrategy(OptimizationStrategy strategy){
		this.strategy=strategy;
	}
	
	public ArrayList<SpaceRect> getFreeRects(){
		return strategy.getFreeRects();
	}
	
	public ArrayList<SpaceRect> getFullRects(){
		return strategy.getFullRects();
	}
	
	public Image getImage(int ID){
	        return (EditorFrame.getEditorFrame().getProject()).getSprite(ID).getImage();
	}
	
	void updateObservers()
	{
		// Cleared before notifying, so an observer that sets it during notifyObservers ends the
		// wait right away.
		redrawn=false;
		setChanged();
		notifyObservers();
		while (!redrawn) Thread.yield();
	}
}
