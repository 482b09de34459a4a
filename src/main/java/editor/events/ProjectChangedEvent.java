/*
 * Event carrying a Project as its source; getProject returns that source cast back to Project.
 */
package editor.events;

import editor.project.Project;

import java.util.EventObject;

public class ProjectChangedEvent extends EventObject
{
	public ProjectChangedEvent(Project project)
	{
		super(project);
	}

	public Project getProject()
	{
		return (Project)getSource();
	}

}
