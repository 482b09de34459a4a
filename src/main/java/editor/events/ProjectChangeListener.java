package editor.events;

import java.util.EventListener;

public interface ProjectChangeListener extends EventListener
{
	/**
	 * projectChanged indicates that a new project has been
	 * either created or loaded, so the UI should refresh.
	 */
    void projectChanged(ProjectChangedEvent event);
    
    void spriteSetChanged(ProjectChangedEvent event);
}
