/*
 * Listener shared by several buttons that picks an optimization strategy from the firing button's
 * action command and hands it to a new LorbeNoControl. 'best' and 'ga' each start one named
 * strategy with false; 'all' passes true and no strategy.
 */
package editor.actions;

import editor.EditorFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

import lorbeno.LorbeNoControl;
import lorbeno.StrategyBestPlace;
import lorbeno.StrategyGenetics;

public class OptimizeAction implements ActionListener {

    private EditorFrame editorFrame;

    public OptimizeAction(EditorFrame editor) {
        editorFrame = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        System.out.println("Run optimization ...");

        // The event source must be an AbstractButton; any other source makes this cast throw
        // ClassCastException.
        AbstractButton source = (AbstractButton)e.getSource();
        String cmd = source.getActionCommand();

        LorbeNoControl o = null;
        // Commands are matched exactly and independently; an unknown command creates no controller
        // and only leaves the log line.
        if (cmd.equals("best")) {
            System.out.println("Optimization strategy: Best place");
            o = new LorbeNoControl();
            o.optimizationStarter(false, new StrategyBestPlace());
        }
        if (cmd.equals("ga")) {
            System.out.println("Optimization strategy: GA optimize");
            o = new LorbeNoControl();
            o.optimizationStarter(false, new StrategyGenetics());
        }
        if (cmd.equals("all")) {
            System.out.println("Optimization strategy: Best solution (all strategies)");
            o = new LorbeNoControl();
            o.optimizationStarter(true, null);
        }
    }

}
