/*
 * Holds an editor project's sprite sets, the current and selected sprites and the project-wide
 * scale, and moves them between disk and the shared EditorFrame. Sprite sets come from importing
 * images, or font images with a .fnt or .xml description, in addSpriteSet; from an XML project in
 * loadXML; or from an older line-based text format in loadProject. saveXML writes the attribute
 * names that loadXML reads and takes its export settings from the editor, so a new setting must be
 * added in both places. Sprites are addressed either by a packed ID, with the set index in the
 * upper 16 bits, or by a flat frame index across all sets in list order, and getSpriteSet,
 * getSpriteIdx and getFrameIdx convert between them.
 */
package editor.project;

import editor.AppConfiguration;
import editor.EditorFrame;
import editor.components.BitmapFileChooser;
import editor.dialogs.AddSpriteSetDialog;
import editor.properties.AbstractProperty;
import editor.utils.ImageOps;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Project
{
	private EditorFrame 	editor;
	private String 			name;
	private String 			projectPath = null;
	private ArrayList<SpriteSet>	spriteSets = null;
	private SpriteSet 		currentSpriteSet = null;
	private Sprite			currentSprite = null;
	/**
	 * May be null; AddAnimation uses this list in preference to currentSprite when it is set.
	 */
	List<Sprite>			mSelectedSprites;
	/**
	 * Project-wide scale factors start at 1 until changed or read from the xscale and yscale
	 * attributes, and saveXML writes them back.
	 */
	private float mScaleX = 1f;
	private float mScaleY = 1f;
	
	public Project(String name)
	{
		this.name = name;
		this.editor = EditorFrame.getEditorFrame();
		
		spriteSets = new ArrayList<SpriteSet>();
	}
	
	public void setProjectPath(String path)
	{
		projectPath = path;
		System.out.println(projectPath);
	}
	
	public String getProjectPath() { return projectPath; }
	
	public float getScaleX()
	{
		return mScaleX;
	}

	public void setScaleX(float aScaleX)
	{
		mScaleX = aScaleX;
	}

	public float getScaleY()
	{
		return mScaleY;
	}

	public void setScaleY(float aScaleY)
	{
		mScaleY = aScaleY;
	}

	/**
	 * Set after the first import dialog that the user confirms; from then on an import starts
	 * browsing at the last imported file instead of the project directory.
	 */
	boolean mFirstBitmapAdded;

	public void addSpriteSet()
	{
		String startLocation;
		
		if (mFirstBitmapAdded)
		{
			// start from the last opened bitmap
			startLocation =  AppConfiguration.node("recent").get("file0",null);
		}
		else
		{
			startLocation = getProjectPath();
		}
		
		BitmapFileChooser chooser = new BitmapFileChooser(startLocation);
		
		chooser.setMultiSelectionEnabled(true);

        FileNameExtensionFilter filter = new FileNameExtensionFilter("PNG, TGA Images", "png", "tga");
        
        chooser.setFileFilter(filter);
        
        int returnVal = chooser.showOpenDialog(editor);
        if(returnVal == JFileChooser.APPROVE_OPTION) 
        {
		    // These chooser options apply to every file picked in this one dialog.
		    boolean hasBorder = chooser.hasBorder();
		    boolean countSprites = chooser.getCountSprites();
		    boolean isFont = chooser.isFont();
		    
	    	for(File f : chooser.getSelectedFiles())
	    	{
	    		// Sprite set names are paths relative to the project directory: with the project
	    		// in /p, the image /p/gfx/a.png gives gfx/a.png. A file outside that directory
	    		// keeps its full path, because URI.relativize returns the target unchanged.
	    		String relativePath = new File(getProjectPath()).toURI().relativize(new File(f.getAbsolutePath()).toURI()).getPath();
		        System.out.println("Request to open file: "+relativePath);
		        
		        // Matching is a case-insensitive comparison of that relative path; by default the
		        // new set is appended at the end of the list.
		        SpriteSet s = spriteSetExists(relativePath);
		        int insertAt = getSpriteSets().size();
		        
		        // Any dialog result other than -1 or 1 falls through and appends a second set with
		        // the same name.
		        if(s!=null)
		        {
			        AddSpriteSetDialog d = new AddSpriteSetDialog(null, relativePath);
			        d.setVisible(true);
			        
			        if(d.getResult()==-1) // cancel import of sprite set
			        	return;
		        	if(d.getResult()==1) // replace current sprite set
		        	{
		        		// Replacing keeps the old set's list position, so the new set is inserted
		        		// where the old one was and the indices of the other sets do not move.
		        		insertAt = getSpriteSets().indexOf(s);
		        		getSpriteSets().remove(insertAt);
		        	}
		        		 
		        }
		        
		        // The base name is everything before the first dot, so hero.walk.png gives hero;
		        // it names the sprites and the font description file.
		        String nameBase = f.getName().substring(0, f.getName().indexOf("."));
		        
		        Image im = ImageOps.readImage(f.getAbsolutePath());
		        
	    		SpriteSet newSpriteSet = new SpriteSet(relativePath, null, im);
	    		
	    		ArrayList<Sprite> sprites;
	    		// insertAt, the position the new set will occupy, is passed to the sprite
	    		// extraction.
	    		if(!isFont)
	    			sprites = ImageOps.getSpritesFromImage(newSpriteSet, insertAt, im, hasBorder);
	    		else
	    		{
	    			// The font description is looked for beside the image, first as .fnt and then
	    			// as .xml; mFontName records the last candidate tried, even when neither
	    			// exists.
	    			String fontPath = f.getParent() + File.separator + nameBase;
	    			
	    			File xml = new File(fontPath+".fnt");
	    			newSpriteSet.mFontName = fontPath+".fnt";
	    			if(!xml.exists())
	    			{
	    				xml = new File(fontPath+".xml");
	    				newSpriteSet.mFontName = fontPath+".xml";

	    			}
	    			if(!xml.exists())
	    			{
	    				System.out.println("font .fnt or .xml file for " + fontPath + " does not exist");
	    			}

	    	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    	        factory.setIgnoringComments(true);
	    	        factory.setIgnoringElementContentWhitespace(true);

	    	        Document doc = null;
	    	        
	    	        // If the description file is missing or malformed, the error is only printed,
	    	        // and doc stays null when it is handed to getFontImages.
	    	        try
	    	        {
	    	        	// do not resolve external entities or DTDs
	    	        	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    	        	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	        	factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    	        	DocumentBuilder builder = factory.newDocumentBuilder();
	    	            doc = builder.parse(xml);
	    	        }
	    	        catch(Exception ex)
	    	        {
	    	        	System.out.println("Error loading font xml/fnt file");
	    	        }
	    			
	    			sprites = ImageOps.getFontImages(newSpriteSet, insertAt, im, doc);
	    		}
	    		
	    		// counter numbers the sprites in extraction order: with countSprites on, base hero
	    		// gives hero_000, hero_001 and so on; otherwise every sprite gets the bare base
	    		// name.
	    		int counter = 0;
	    		for (Sprite sprite : sprites)
	    		{
					// When a set already exists, each new sprite's properties are revised against
					// the first sprite of the first set, which acts as the property template also
					// returned by getSpriteProperties.
					if(spriteSets.size()>0)
						sprite.reviseSpriteProperties(spriteSets.get(0).getSprite(0).getProperties());
	    			sprite.setName(nameBase + (countSprites?String.format("_%03d",counter):""));
	    			// Each sprite's path is the image's folder plus the base name, without an
	    			// extension.
	    			sprite.path = f.getParent() + File.separator + nameBase;
	    			counter++;
	    		}
				
	    		newSpriteSet.setSprites(sprites);
	    		
	    		newSpriteSet.mHasBorder = hasBorder;
	    		newSpriteSet.mFont = isFont;
	    		
				spriteSets.add(insertAt, newSpriteSet);
				// Written for each file, so after a multi-file import the recent entry holds the
				// last file processed.
				AppConfiguration.node("recent").put("file0",f.getAbsolutePath());
	    	}
	    	
	    	// Listeners are notified once, after all files are added; cancelling in the duplicate
	    	// dialog returns before this point.
	    	mFirstBitmapAdded = true;
			editor.fireSpriteSetChanged();
	    	editor.repaint();
        }
	}
	
	private SpriteSet spriteSetExists(String spriteSetName)
	{
		Iterator<SpriteSet> i = getSpriteSets().iterator();
		while(i.hasNext())
		{
			SpriteSet s = i.next();
			if (s.getName().equalsIgnoreCase(spriteSetName))
				return s;
		}

		return null;
	}

	/**
	 * Applies the given property list to every sprite of every set, in list order.
	 */
	public void reviseSpriteProperties(List<AbstractProperty> list)
	{
		for (SpriteSet set : spriteSets)
		{
			List<Sprite> sprites = set.getSpriteList();
			for (Sprite sprite : sprites)
			{
				sprite.reviseSpriteProperties(list);
			}
		}
	}


	/**
	 * Saving always writes the XML format; the text format is only ever read.
	 */
	public void saveProject(boolean aAskPath) throws IOException
	{
		saveXML(aAskPath);
	}
	
	public void saveXML(boolean aAskPath) throws IOException
	{
		// Without asking, the file is name plus .xml inside projectPath; while projectPath is null
		// the bare name is used, with no extension added.
		String fileName = name;

		if(projectPath!=null)
			fileName = fileName +".xml";

		System.out.println("Saving at ..."+name);

		// Asking replaces both the directory, stored as projectPath, and the file name with the
		// user's choice; cancelling returns without writing anything.
		if(aAskPath)
		{
			JFileChooser save = new JFileChooser(getProjectPath());
			FileNameExtensionFilter filter = new FileNameExtensionFilter("Project file  ...", "xml");
	        save.setFileFilter(filter);
	        save.setSelectedFile(new File(name+".xml"));
	        int returnVal = save.showSaveDialog(editor);
	        if(returnVal != JFileChooser.APPROVE_OPTION)
            	return;
            setProjectPath(save.getSelectedFile().getParent());
            fileName = save.getSelectedFile().getName();
		}
		
		try 
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();

			// create the document and its root element
			Document doc = builder.newDocument();
			
			// Attribute names here must match those read in loadXML; booleans are written as true
			// or false and read back with Boolean.parseBoolean.
			Element project = doc.createElement("Project");
			doc.appendChild(project);

			project.setAttribute("name",name);
			
			project.setAttribute("xscale", Float.toString(mScaleX));
			project.setAttribute("yscale", Float.toString(mScaleY));
			project.setAttribute("littleEndian", Boolean.toString(editor.getLittleEndian()));
			project.setAttribute("POTTexture", Boolean.toString(editor.isPotAlign()));
			project.setAttribute("padding", Integer.toString(editor.getPadding()));
			project.setAttribute("spriteBorder", Boolean.toString(editor.isSpriteBorder()));
			project.setAttribute("ExportFormat", editor.getExportFormat());
			project.setAttribute("ExportNormalMap", Boolean.toString(editor.getExportNormalMap()));
			
			// Sets are written in list order, and loadXML adds them in the document order it
			// finds, so packed IDs and flat frame indices keep pointing at the same sprites.
			for (SpriteSet set : spriteSets)
				set.saveXML(doc,project);
			
			// Animations are appended under the same root, after all the sets.
			editor.getAnimPanel().saveXML(doc, project);

			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			// An Apache-specific output property that sets an indent of four spaces per level.
			trans.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(projectPath + File.separator + fileName));
			trans.transform(source, result);

		} 
		catch (Exception e) 
		{
			System.out.println("ERROR saving XML");
			// Any failure, including a write error, leaves this method as an IOException that
			// wraps the cause.
			throw new IOException(e);
		}

	}

	public void loadProject(File file) throws IOException
	{
		// Names ending in xml, in any case, go to loadXML. Anything else is read as the line-based
		// format below, whose lines must be consumed in exactly this order, because the anim panel
		// reads from the same reader afterwards.
		if (file.getAbsolutePath().toLowerCase().endsWith("xml"))
		{
			loadXML(file);
			return;
		}
		
		BufferedReader r = new BufferedReader(new FileReader(file));

		try
		{
			String data = r.readLine();
			// skip file header text
			data = r.readLine();
			data = r.readLine();
			data = r.readLine();
			// The fourth line holds the number of sets; a non-numeric value throws
			// NumberFormatException out of this method once the finally block has closed the
			// reader.
			int spriteSetsCount = Integer.parseInt(data);

			for (int i=0;i<spriteSetsCount;i++)
			{
				// Each set block starts with a skipped line, then the sprite count, then the image
				// file name relative to the project file's folder.
				data = r.readLine();

				data = r.readLine();
				int spritesCount = Integer.parseInt(data);

				String spriteSetName = r.readLine();
				String spriteSetPath = file.getParent()+File.separator+spriteSetName;

				System.out.print("Loading "+spriteSetName+" ("+spritesCount+" sprites) ...");
				Image im = new ImageIcon(spriteSetPath).getImage();
				SpriteSet newSpriteSet = new SpriteSet(spriteSetName, null, im);
				spriteSets.add(newSpriteSet);

				// Sprites are cut from the image itself; the stored count is only compared and
				// reported, never used to trim or pad the list.
				ArrayList<Sprite> sprites = ImageOps.getImages(newSpriteSet, i, im);
				for (Sprite sprite : sprites) sprite.path = file.getParent() + File.separator + spriteSetName.substring(0, spriteSetName.indexOf("."));
				if(sprites.size()!=spritesCount)
					System.out.println("... ERROR number of sprites in image ("+sprites.size()+") does not match number of sprites in file ("+spritesCount+")");

				newSpriteSet.setSprites(sprites);

				// SpriteSet.load reads on from the shared reader at this point, before the
				// separator line is skipped.
				newSpriteSet.load(r);

				data = r.readLine(); // skip dummy string between spriteSets

				System.out.println("done");
			}

			// Animation data follows the last set block in the same stream.
			editor.getAnimPanel().load(r);
		}
		finally
		{
			r.close();
		}

		// The first set and its first sprite become current, which requires the file to hold at
		// least one set.
		currentSpriteSet = spriteSets.get(0);
		currentSprite = spriteSets.get(0).getSprite(0);

		editor.fireSpriteSetChanged();
		editor.repaint();
	}

	public void loadXML(File aFile) throws IOException
	{
		// Failures are held in error rather than thrown at once, so any sets read before the
		// failure still become current and are shown; the error is rethrown at the end.
		IOException error = null;
		try 
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringComments(true);
			factory.setIgnoringElementContentWhitespace(true);
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document doc = builder.parse(aFile);
			// get the root element
			Element project = doc.getDocumentElement();
			
			// The root name check ignores case, and any other root aborts before the project or
			// the editor is changed.
			if(!project.getNodeName().equalsIgnoreCase("Project"))
			{
				System.out.println("Not valid project");
				throw new IOException("Not valid project");
			}
			
			name = project.getAttribute("name");

			// Each setting below is optional: an absent attribute leaves the current value, so the
			// scales stay 1 in a fresh project. A present one updates both the editor setting and
			// its control in spriteControlPanel, so the UI shows the loaded value.
			if(project.hasAttribute("xscale"))
			{
				mScaleX = Float.parseFloat(project.getAttribute("xscale"));
			}

			if(project.hasAttribute("yscale"))
			{
				mScaleY = Float.parseFloat(project.getAttribute("yscale"));
			}
			
			if(project.hasAttribute("littleEndian"))
			{
				editor.setLittleEndian(Boolean.parseBoolean(project.getAttribute("littleEndian")));
				editor.spriteControlPanel.littleEndian.setSelected(editor.getLittleEndian());
			}
			
			if(project.hasAttribute("POTTexture"))
			{
				editor.setPotAlign(Boolean.parseBoolean(project.getAttribute("POTTexture")));
				editor.spriteControlPanel.potAlign.setSelected(editor.isPotAlign());
			}

			if(project.hasAttribute("padding"))
			{
				editor.setPadding(Integer.parseInt(project.getAttribute("padding")));
				editor.spriteControlPanel.padding.setText(""+editor.getPadding());
			}

			if(project.hasAttribute("spriteBorder"))
			{
				editor.setSpriteBorder(Boolean.parseBoolean(project.getAttribute("spriteBorder")));
				editor.spriteControlPanel.spriteBorder.setSelected(editor.isSpriteBorder());
			}

			if(project.hasAttribute("ExportFormat"))
			{
				editor.setExportFormat(project.getAttribute("ExportFormat"));
				editor.spriteControlPanel.mExportFormat.setSelectedItem(editor.getExportFormat());
			}
			
			if(project.hasAttribute("ExportNormalMap"))
			{
				editor.setExportNormalMap(Boolean.parseBoolean(project.getAttribute("ExportNormalMap")));
				editor.spriteControlPanel.mExportNormalMap.setSelected(editor.getExportNormalMap());
			}
			
			// getElementsByTagName matches SpriteSet elements at any depth below the root, in
			// document order; each one gets the project file's folder, with a trailing separator,
			// as its base path.
			NodeList sets = project.getElementsByTagName("SpriteSet");

		    for (int i=0;i<sets.getLength();i++) 
		    {
		    	Element set = (Element)sets.item(i);
		    	SpriteSet spriteSet = new SpriteSet();
		    	spriteSet.loadXML(set, aFile.getParent()+File.separator);
		    	spriteSets.add(spriteSet);
		    }
		    
		    // Animations load last, once all sets exist.
		    editor.getAnimPanel().loadXML(project,null);

		} 
		catch (Exception e) 
		{
			System.out.println("Error reading XML project");
			error = new IOException(e);
		}
		
		// Sets are appended rather than replaced, so loading expects a fresh Project. The first
		// set still becomes current when loading failed partway, as long as at least one set was
		// read.
		if(spriteSets.size()>0)
		{
			currentSpriteSet = spriteSets.get(0);
			currentSprite = spriteSets.get(0).getSprite(0);
			
			editor.fireSpriteSetChanged();
			editor.repaint();
		}
		if(error != null)
			throw error;
	}

	public String getName() { return name; }

	public SpriteSet getCurrentSpriteSet() { return currentSpriteSet; }
	/**
	 * Returns -1 when no set is current; indexOf also gives -1 if the current set is no longer in
	 * the list.
	 */
	public int getCurrentSpriteSetIdx() 
	{ 
		if(currentSpriteSet==null)
			return -1;
		
		return spriteSets.indexOf(currentSpriteSet); 
	}

	public void setCurrentSpriteSet(SpriteSet currentSpriteSet) { this.currentSpriteSet = currentSpriteSet; }
	public void setCurrentSpriteSetIdx(int spriteSetIdx) { this.currentSpriteSet = spriteSets.get(spriteSetIdx); }
	public Sprite getCurrentSprite() { return currentSprite == null ? null : currentSprite; }
	public void setCurrentSprite(Sprite currentSprite) { this.currentSprite = currentSprite; }
	/**
	 * The index counts within the current set, which must be chosen first.
	 */
	public void setCurrentSpriteIdx(int spriteIdx) { this.currentSprite = currentSpriteSet.getSprite(spriteIdx); }
	public List<Sprite> getSelectedSprites() { return mSelectedSprites; }
	public void setSelectedSprites(List<Sprite> aSelectedSprites) { mSelectedSprites = aSelectedSprites; }

	public ArrayList<SpriteSet> getSpriteSets() { return spriteSets; }
	/**
	 * Property list of the first sprite of the first set, used as the project-wide template; it
	 * requires at least one set with at least one sprite.
	 */
	public List<AbstractProperty> getSpriteProperties() { return spriteSets.get(0).getSprite(0).getProperties(); }
	
	public Sprite getSprite(int ID)
	{
		// Packed ID: the upper 16 bits hold the set index and the lower 16 bits the sprite index
		// within that set, so 0x00020005 is sprite 5 of set 2.
		int spriteSet = ID >> 16;
		int sprite = ID & 0x0000FFFF;
		return spriteSets.get(spriteSet).getSprite(sprite);
	}
	
	/**
	 * Flattens all sets in list order; a sprite's position in the result is its flat frame index
	 * as used by getSpriteSet and getSpriteIdx.
	 */
	public List<Sprite> getSpriteList()
	{
		ArrayList<Sprite> sprList = new ArrayList<Sprite>();
		
		for (SpriteSet set : spriteSets)
		{
			List<Sprite> sprites = set.getSpriteList();
			for (Sprite sprite : sprites)
			{
				sprList.add(sprite);
			}
		}
		
		return sprList;
	}

	public int getSpriteSet(int frameIdx)
	{
		// return packed sprite ID if frameIdx is already greater than max number of sprites not forming part of a sprite set
		if(frameIdx>(1<<15))
			return frameIdx;
		
		// Walks the sets, subtracting each size until the index falls inside one. With set sizes 4
		// and 3, frame 5 skips set 0 (5-4=1) and lands in set 1; an index past all sprites returns
		// the number of sets.
		int setID = 0;
		
		for (SpriteSet set : spriteSets)
		{
			int setSize = set.getSpriteList().size();
			if(frameIdx<setSize)
				break;
			frameIdx-=setSize;
			setID++;
		}
		
		return setID;
	}

	public int getSpriteIdx(int frameIdx)
	{
		// Same walk as getSpriteSet but returns the remainder, so frame 5 with set sizes 4 and 3
		// gives sprite 1; packed IDs give 0.
		if(frameIdx>(1<<15))
			return 0;
		
		int setID = 0;
		
		for (SpriteSet set : spriteSets)
		{
			int setSize = set.getSpriteList().size();
			if(frameIdx<setSize)
				break;
			frameIdx-=setSize;
			setID++;
		}
		
		return frameIdx;
	}

	public int getFrameIdx(int spriteSetID, int spriteID)
	{
		// Inverse of the flat walk: the sizes of the preceding sets are summed and spriteID is
		// added, so set 1, sprite 1 with sizes 4 and 3 gives 5. A spriteSetID above 32768 is
		// treated as an already packed value and returned unchanged.
		if(spriteSetID>32768)
			return spriteSetID;

		int ID = 0;
		for (int i=0;i<spriteSetID;i++)
			ID+=spriteSets.get(i).getSpriteList().size();

		return ID + spriteID;
	}
	
	public void AddAnimation()
	{
		// Frames need either a selection or a current sprite to come from.
		if(mSelectedSprites == null && currentSprite == null)
			return;
		
		int delay;
		try
		{
			// The delay is read once and used for every frame added below.
			delay = Integer.parseInt(JOptionPane.showInputDialog(editor, "Animation frame delay?"));
		}
		catch (NumberFormatException e)
		{
			return; // cancelled, or no number given
		}
		
	    // The animation is created before any frames are added to the panel.
	    editor.getAnimPanel().createAnim();

	    List<Sprite> sprites = null;
	    
		// Selected sprites take priority over the current sprite, giving one frame per sprite in
		// selection order.
		if(mSelectedSprites != null)
			sprites = mSelectedSprites;
		else
			if(currentSprite != null)
			{
				sprites = new ArrayList<Sprite>();
				sprites.add(currentSprite);
			}

		// add animation frames for the selected sprites, or the current sprite
		for (Sprite sprite : sprites)
		    editor.getAnimPanel().createAnimFrame(sprite, delay);
	}
}
