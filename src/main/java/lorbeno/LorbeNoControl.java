/*
 * Packs the project's sprites into one texture and writes that texture along with layout data in
 * the export format chosen in the editor. optimizationStarter snapshots the sprite list and runs
 * doOptimization on a new thread. getRectsForOptimization marks each sprite that matches a region
 * of another sprite pixel for pixel (optionally flipped or rotated) and submits only the remaining
 * masters to LorbeNo for placement. adjustFrames copies the placed positions back into every
 * sprite. The bitmap, data file, optional normal map and font files are then written. All steps
 * share the sprites list and the packing flags, and they read settings from the EditorFrame
 * singleton.
 */
package lorbeno;

import editor.EditorFrame;
import editor.project.Anim;
import editor.project.Project;
import editor.project.Sprite;
import editor.project.SpriteSet;
import editor.utils.Endian;
import editor.utils.ImageOps;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.imgscalr.Scalr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Acts as an Observer so that progress notifications can repaint the sprite panel while a packing
 * run is active.
 */
public class LorbeNoControl implements Observer
{
	/**
	 * Captured once in the constructor, so a project opened later in the editor is not seen by
	 * this instance.
	 */
	Project project;
    /**
     * Assigned only in optimizationStarter, so doOptimization needs that call to have run first or
     * it reads null.
     */
    List<Sprite> sprites;

	/**
	 * Non-null only while doOptimization runs, and update uses this to decide whether to repaint.
	 */
	LorbeNo opt;
    boolean optimizationRunning = false;


	boolean flips = false;
	boolean rotations = false;
	boolean forceRotations = false;
	boolean tilesExport = false;
	/**
	 * The constructor sets this to true, overriding the false initialiser.
	 */
	boolean bigOffset = false;

	static public final int EXPORT_NORMAL = 1;
	static public final int EXPORT_NOKIA = 2;

	public LorbeNoControl()
	{
		// Reads the project from the editor frame singleton, so the frame must exist before this
		// is constructed.
		project = EditorFrame.getEditorFrame().getProject();
		bigOffset = true;
	}


    /**
     * Takes the sprite list on the calling thread and then starts an unnamed background thread, so
     * the caller returns at once and packing and export run off the UI thread.
     */
    public void optimizationStarter(final boolean getBest, final OptimizationStrategy optimizationStrategy)
    {
        sprites = project.getSpriteList();

        Thread t = new Thread()
        {
            public void run()
            {
                doOptimization(getBest, optimizationStrategy);
            }
        };
        t.start();
    }

    /**
     * Runs packing, writes the texture and its data, then times the whole run. It returns at once
     * on an empty sprite list, before optimizationRunning is set.
     */
    public void doOptimization(boolean getBest, OptimizationStrategy optimizationStrategy)
    {
		long startTime = System.currentTimeMillis();

        if (sprites.isEmpty())
            return;

        optimizationRunning = true;

        // Also rewrites each sprite's sub-image attribute, master and offsets, which adjustFrames
        // relies on later.
        ArrayList<SpaceRect> v = getRectsForOptimization();

        // bit 0: forced rotation, bit 1: big offset
        int params = (getForceRotations() ? 1 : 0) + (getBigOffset() ? 2 : 0);

        SpaceRect result = null;
        // With getBest false, only the caller's strategy runs. Otherwise both built-in strategies
        // run and the result with the smaller area is kept.
        if (!getBest)
        {
            opt = new LorbeNo(optimizationStrategy, this);
            result = opt.runOptimization(v, params);
        }
        else
        {
            System.out.println("Getting best solution ...");
            opt = new LorbeNo(new StrategyBestPlace(), this);
            // Each run gets its own list holding the same rectangles, so the genetics pass starts
            // from the same input as the best-place pass.
            ArrayList<SpaceRect> toOptimize = new ArrayList<SpaceRect>(v);
            SpaceRect r1 = opt.runOptimization(toOptimize, params);

            opt.setStrategy(new StrategyGenetics());
            toOptimize.clear();
            toOptimize.addAll(v);
            SpaceRect r2 = opt.runOptimization(toOptimize, params);

            System.out.print("\n----------------------------------------------------------\nBest solution is ");
            // The smaller area wins, and ties go to "Best place": 256*128 and 128*256 both give
            // 32768, so r1 is kept.
            if (r1.width*r1.height <= r2.width*r2.height )
            {
                result = r1;
                System.out.println(""+r1.width + "*" + r1.height + " (" + r1.width*r1.height+") - \"Best place\" strategy");
            }
            else
            {
                result = r2;
                System.out.println(""+r2.width + "*" + r2.height + " (" + r2.width*r2.height+") - \"Genetics\" strategy");
            }
            System.out.println("----------------------------------------------------------");
        }


        EditorFrame.getEditorFrame().setOptimization(null);
        adjustFrames(result);

        String fileN = exportBitmap(result);

        // Without borders, each packed rect carries padding only on its right and bottom, and
        // sprites are drawn shifted by padding. One extra padding strip is therefore added here: a
        // 250x120 result with padding 2 gives a 252x122 texture. In border mode the rects already
        // hold padding on both sides.
        int padding = EditorFrame.getEditorFrame().getPadding();
        if (EditorFrame.getEditorFrame().isSpriteBorder())
            padding = 0;

        int finalPicWidth = result.width  + padding;
        int finalPicHeight = result.height + padding;

        // This is a static switch read by every Endian call, so it must be set before any data
        // exporter writes.
        Endian.littleEndian = EditorFrame.getEditorFrame().getLittleEndian();

		String exportFormat = EditorFrame.getEditorFrame().getExportFormat();
		// Matching is exact for every format except the last, which ignores case. If the bitmap
		// failed to save, no data, normal map or fonts are written.
		if		(fileN == null)								System.out.println("ERROR - no texture, no data exported");
		else if	(exportFormat.equals("DAT")) 	            exportData(fileN, EXPORT_NORMAL, finalPicWidth, finalPicHeight);
		else if	(exportFormat.equals("XML")) 	            exportDataXML(fileN, EXPORT_NORMAL, finalPicWidth, finalPicHeight);
		else if	(exportFormat.equals("JS")) 				exportDataJS(fileN, EXPORT_NORMAL, finalPicWidth, finalPicHeight);
		else if	(exportFormat.equals("JSON - Texture Packer")) 	exportDataJSON_TP(fileN, EXPORT_NORMAL, finalPicWidth, finalPicHeight);
		else if (exportFormat.equalsIgnoreCase("JSON - TP+Properties")) exportDataJSON_TPProps(fileN, EXPORT_NORMAL, finalPicWidth, finalPicHeight);
		else
			System.out.println("UNKNOWN EXPORTER");


		if (fileN != null && EditorFrame.getEditorFrame().getExportNormalMap())
		{
			exportNormalMap(fileN +"_N",result);
		}


		if (fileN != null)
			exportFonts();


        opt = null;
        optimizationRunning = false;
		EditorFrame.getEditorFrame().repaintSpritePanel();


		// The elapsed milliseconds are loaded into a UTC calendar only to split them into fields.
		// For 65250 ms this prints "1:5.250", and hours are not shown.
		GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		gc.setTimeInMillis(System.currentTimeMillis() - startTime);

		System.out.println("Optimization time: " + gc.get(Calendar.MINUTE) + ":" + gc.get(Calendar.SECOND) + "." + gc.get(Calendar.MILLISECOND));
    }

    /**
     * Writes each sprite's final position in the texture from the packed rects. Sub-images are
     * handled in a first pass because they read their master's getSubHeight(), which the second
     * pass swaps when the master was rotated. Doing the masters first would use the rotated
     * height.
     */
    void adjustFrames(SpaceRect result)
    {
        int padding = EditorFrame.getEditorFrame().getPadding();
        ArrayList<SpaceRect> full = result.getFull();

        for (int i = 0; i < sprites.size(); i++)
        {
            Sprite s = sprites.get(i);

            if (s.getSubImage() != -1)       // sub-image
            {
                for (int j = 0; j < full.size(); j++)
                {
                    SpaceRect r = full.get(j);
                    // Sub-images have no rect of their own, so they are placed through the rect of
                    // the master they were resolved to.
                    if (r.id == s.getMaster().getId())
                    {
                        if (r.isRotated())
                        {
                            // Bit 4 marks rotation. Adding it XORs 4 (1 becomes 5), while removing
                            // it XORs 7, which also inverts both flip bits (4 becomes 3, 6 becomes
                            // 1).
                            if ((s.getSubImage() & 4) == 0)
                                s.setSubImage(s.getSubImage() ^ 4);
                            else
                                s.setSubImage(s.getSubImage() ^ 7);

                            // Maps the offset into the master's rotated frame. Take a master 10
                            // tall and a 4x5 sub at (2,3): newX = 10-3-5 = 2 and newY = 2, after
                            // which the sub's width and height are swapped.
                            int newX = s.getMaster().getSubHeight() - s.getSubImageOffsetY() - s.getSubHeight();
                            int newY = s.getSubImageOffsetX();

                            s.setSubImageOffsetX(newX);
                            s.setSubImageOffsetY(newY);

                            int tmp = s.getSubWidth();
                            s.setSubWidth(s.getSubHeight());
                            s.setSubHeight(tmp);
                        }
                        else
                        {
                            // The master was not rotated, but the sub-image is stored rotated, so
                            // both flip bits are inverted: 4 becomes 7 and 5 becomes 6.
                            if ((s.getSubImage() & 4) > 0)
                            {
                                s.setSubImage(s.getSubImage() ^ 3);
                            }
                        }


                        // Position is the master's packed rect plus the sub-image offset plus the
                        // padding the bitmap is drawn with.
                        s.setFinalImgX(r.x + s.getSubImageOffsetX() + padding);
                        s.setFinalImgY(r.y + s.getSubImageOffsetY() + padding);
                        break;
                    }
                }
            }
        }

        // now adjust non-subimages
        for (int i = 0; i < sprites.size(); i++)
        {
            Sprite s = sprites.get(i);

            // The -1 check is read before setSubImage(4) below, so a master rotated here is not
            // revisited.
            if (s.getSubImage() == -1)       // master
            {
                for (int j = 0; j < full.size(); j++)
                {
                    SpaceRect r = full.get(j);
                    if (r.id == s.getId())
                    {
                        if (r.isRotated())
                        {

                            int tmp = s.getSubWidth();
                            s.setSubWidth(s.getSubHeight());
                            s.setSubHeight(tmp);

                            // Marks the master itself as stored rotated, so exporters that write
                            // the attribute byte see a nonzero value for it.
                            s.setSubImage(4);
                        }
                        s.setFinalImgX(r.x + padding);
                        s.setFinalImgY(r.y + padding);

                        break;
                    }
                }
            }
        }
    }

    /**
     * Finds which sprites can reuse another sprite's pixels, resolves chains of such matches to a
     * single root master, and returns one packing rect per root master. Rotation matching implies
     * flip matching as well.
     */
    ArrayList<SpaceRect> getRectsForOptimization()
    {
        boolean flip = getFlips() || getRotations();
        boolean rot = getRotations();

        int totalSprites = sprites.size();

        // setup parent image per region
        for (int i = 0; i < sprites.size(); i++)
        {
            // Resets any sub-image links left from an earlier run before matching starts again.
            sprites.get(i).clearSubImage();
        }
        for (int i = 0; i < totalSprites; i++)
        {
            Sprite subImage = sprites.get(i);

            for (int j = 0; j < totalSprites; j++)
            {
                Sprite masterImage = sprites.get(j);

                // Only sprites still marked as masters are candidates. The first match wins in the
                // order plain, flipped, rotated, and the scan breaks. A sprite chosen as master
                // may itself be matched later in the outer loop, which is why chains are resolved
                // next.
                if (j != i && masterImage.getSubImage() == -1)
                {
                    if (subImage(subImage, masterImage) || (flip && subImageFlipped(subImage, masterImage)) || (rot && subImageRotated(subImage, masterImage)))
                        break;
                }
            }
        }


        // calculate offsets, reupdate the parents
        for (int i = 0; i < totalSprites; i++)
        {
            Sprite s = sprites.get(i);
            if (s.getSubImage() != -1)
            {
                Sprite master = s;
                int finalAttribut = 0;
                int rotationCtr = 0;

                Point tl = new Point(0,0);      // top left
                Point bl = new Point(0,0);      // bottom left;

                // Walks from the sprite up to its root master, XOR-combining the orientation
                // attributes and accumulating the offset of each link in the root's coordinates.
                // When a link is rotated, the offset is taken from the previous link's rotated
                // position in bl rather than added.
                while (master.getSubImage()!=-1)
                {
                    finalAttribut ^= master.getSubImage();
                    rotationCtr += master.getSubImage() >> 2;

                    if ((master.getSubImage() & 4) > 0)
                    {
                        tl.x = master.getSubImageOffsetX() + bl.x;
                        tl.y = master.getSubImageOffsetY() + bl.y;

                        s.setSubWidth(s.getHeight());
                        s.setSubHeight(s.getWidth());
                    }
                    else
                    {
                        tl.x += master.getSubImageOffsetX();
                        tl.y += master.getSubImageOffsetY();
                    }


                    // Precomputes where the current top-left lands if the next link up is rotated:
                    // the x value is the master's height minus the sub's height minus y, and the y
                    // value is the old x.
                    bl.x = master.getMaster().getSubHeight() - s.getSubHeight() - tl.y;
                    bl.y = tl.x;

                    master = master.getMaster();
                    if (master == null)
                        break;

                }

                // The sprite now points straight at its root, with the combined attribute and
                // offset, so adjustFrames needs only one lookup.
                s.setSubImage(finalAttribut);
                s.setMaster(master);
                s.setSubImageOffsetX(tl.x);
                s.setSubImageOffsetY(tl.y);
            }
        }

		ArrayList<SpaceRect> v = new ArrayList<SpaceRect>();

		int padding = 0;
		for (int i = 0; i < totalSprites; i++)
		{
			if (sprites.get(i).getSubImage() == -1)
			{
				Sprite s = sprites.get(i);
				// In border mode, padding is doubled so there is room for edge strips on both
				// sides: a 30x20 sprite with padding 2 becomes a 34x24 rect.
				padding = EditorFrame.getEditorFrame().getPadding();
				if (EditorFrame.getEditorFrame().isSpriteBorder())
					padding *= 2;

				v.add(new SpaceRect(s.getSubWidth() + padding, s.getSubHeight() + padding	, s.getId()));
			}
		}
        return v;
    }


	/**
	 * Draws every packed master into one ARGB image and saves it as a PNG under the project's
	 * export folder. It returns the path without extension, or null if writing fails.
	 */
	String exportBitmap(SpaceRect result)
	{
		String fName = project.getProjectPath() + File.separator + "export";

		File f = new File(fName);
		if (!f.exists())
			f.mkdir();

		fName += File.separator + project.getName();

		int padding = EditorFrame.getEditorFrame().getPadding();

		boolean border = EditorFrame.getEditorFrame().isSpriteBorder();

		if (border)
		{
			padding = 0;
		}

		// In border mode the canvas is exactly the packed size, because each rect already includes
		// both padding strips.
		BufferedImage finalImage = new BufferedImage(result.width + padding, result.height + padding, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = finalImage.createGraphics();

		ArrayList<SpaceRect> full = result.getFull();

		// Padding is read again here because it now offsets the drawing, even in border mode where
		// it was zeroed for the canvas size.
		padding = EditorFrame.getEditorFrame().getPadding();
		for (int i = 0; i < full.size(); i++)
		{
			SpaceRect r = full.get(i);
			BufferedImage im = (BufferedImage)project.getSprite(r.id).getImage();

			// Rects the packer rotated are drawn rotated 90 degrees, which matches the dimension
			// swap in adjustFrames.
			if (r.isRotated())
				im = ImageOps.getRotatedImage90(im);

			// Each strip stretches the image's outermost row or column across the padding band, so
			// pixels next to the sprite repeat its edge colour instead of staying transparent.
			if (border)
			{
				// top
				g2d.drawImage(im,	r.x + padding, r.y,     r.x + padding + im.getWidth(), r.y + padding,					0,0, im.getWidth(), 1, null);

				// left
				g2d.drawImage(im,	r.x, r.y + padding,     r.x + padding, r.y + padding + im.getHeight(),					0, 0, 1, im.getHeight(), null);

				// bottom
				g2d.drawImage(im,   r.x + padding, r.y + padding + im.getHeight(), r.x + padding + im.getWidth(), r.y + padding + im.getHeight() + padding,			0, im.getHeight() - 1, im.getWidth(), im.getHeight(), null);

				// right
				g2d.drawImage(im,   r.x + padding + im.getWidth(), r.y + padding, r.x + padding + im.getWidth() + padding, r.y + padding + im.getHeight(),			im.getWidth() - 1, 0, im.getWidth(), im.getHeight(), null);
			}

			g2d.drawImage(im, r.x + padding, r.y + padding, null);
		}
		try
		{
			System.out.println("Saving bitmap at:" + fName);
			ImageIO.write(finalImage,"png",new File(fName+".png"));
		}
		catch (Exception e)
		{
			System.out.println("ERROR - outputing image");
			return null;
		}

		return fName;
	}


	/**
	 * Writes the binary .dat region table and the .anm animation table. All values are shorts
	 * passed through Endian. Any failure prints an error and leaves the files partly written.
	 */
	void exportData(String fName, int exportType, int finalPicWidth, int finalPicHeight)
	{
		System.out.println("Saving data at:" + fName);
		DataOutputStream out = null;
		try
		{
			out = new DataOutputStream(new FileOutputStream(new File(fName+".dat")));

			// texture size
			out.writeShort(Endian.endianShort(finalPicWidth));
			out.writeShort(Endian.endianShort(finalPicHeight));


			// number of regions
			int regions = 0;
			// This count must skip the same excluded sprites as the write loop below, or the
			// header would not match the number of records.
			for (Sprite s : sprites)
				if (!s.parent.mExcludeFromExport)
					regions++;
			out.writeShort(Endian.endianShort(regions));


			for (int i = 0; i < sprites.size(); i++)
			{
				Sprite s = sprites.get(i);
				if (s.parent.mExcludeFromExport)
					continue;

				switch (exportType)
				{
					case EXPORT_NORMAL:
						out.writeShort(Endian.endianShort(s.getFinalImgX()));
						out.writeShort(Endian.endianShort(s.getFinalImgY()));

						out.writeShort(Endian.endianShort(s.getSubWidth()));
						out.writeShort(Endian.endianShort(s.getSubHeight()));
						break;

					case EXPORT_NOKIA:
						Rectangle r = adjustToNokia(s, finalPicWidth, finalPicHeight);

						out.writeShort(Endian.endianShort(r.x));
						out.writeShort(Endian.endianShort(r.y));

						out.writeShort(Endian.endianShort(r.width));
						out.writeShort(Endian.endianShort(r.height));
						break;
				}

				// The orientation byte is present only when flips or rotations are enabled, so a
				// reader must know these settings to parse the records. Masters are written as 0.
				if (getFlips() || getRotations() || getForceRotations())
					out.writeByte(s.getSubImage() == -1 ? 0 : s.getSubImage());

                s.exportProperties(out);
			}
			out.close();				// this flushes too ...


			// animations ...
			out = new DataOutputStream(new FileOutputStream(new File(fName+".anm")));

			Map <String, Integer> map = EditorFrame.getEditorFrame().getAnimPanel().getSpriteToAnimIdxMap();
			ArrayList<Anim> anims = EditorFrame.getEditorFrame().getAnimPanel().getAnims();

			// number of animations
			out.writeShort(Endian.endianShort(anims.size()));

			for (int i = 0; i < anims.size(); i++)
			{
				Anim a = anims.get(i);

				// number of frames in animation
				out.writeShort(Endian.endianShort(a.size()));

				for (int j = 0; j < a.size(); j++)
				{
					Sprite s = a.getFrameIdxAt(j);
					// Frames with no sprite, or with a sprite missing from the animation index
					// map, are written with the reserved index 32769.
					Integer frameIdx = s == null ? null : map.get(s.getName());
					if (frameIdx == null)
						frameIdx = 32769;					// special index

					// Masking keeps the low 16 bits, so the reserved 32769 fits in an unsigned
					// short.
					out.writeShort(Endian.endianShort(frameIdx & 0xffff));
					out.writeShort(Endian.endianShort(a.getDelayAt(j)));
				}
			}

			out.close();
		}
		catch (Exception e)
		{
			System.out.println("ERROR - exporting data");
		}
		finally
		{
			try { if (out != null) out.close(); } catch (Exception e) {}
		}
	}

	/**
	 * Builds a DOM with one MultiSprite element per exported sprite, each holding a single Sprite
	 * element. The anim panel appends its own nodes, and the result is written indented as UTF-8.
	 */
	void exportDataXML(String fName, int exportType, int finalPicWidth, int finalPicHeight)
	{
		System.out.println("Saving data at:" + fName);
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();
			Element proj = doc.createElement("Project");
			doc.appendChild(proj);
			// The name attribute holds the full export path, not just the project name.
			proj.setAttribute("name", fName);
			proj.setAttribute("textureWidth", Integer.toString(finalPicWidth));
			proj.setAttribute("textureHeight", Integer.toString(finalPicHeight));

			Element multiSprite;
			Element sprite;

			for (Sprite s : sprites)
			{
				if (s.parent.mExcludeFromExport)
					continue;

				multiSprite = doc.createElement("MultiSprite");
				proj.appendChild(multiSprite);

				sprite = doc.createElement("Sprite");
				multiSprite.appendChild(sprite);
				sprite.setAttribute("name", s.getName());
				sprite.setAttribute("x", Integer.toString(s.getFinalImgX()));
				sprite.setAttribute("y", Integer.toString(s.getFinalImgY()));
				sprite.setAttribute("width", Integer.toString(s.getSubWidth()));
				sprite.setAttribute("height", Integer.toString(s.getSubHeight()));

				s.exportPropertiesXML(doc, sprite);
			}



			EditorFrame.getEditorFrame().getAnimPanel().saveXML(doc, proj);



			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			trans.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(fName+".xml"));

			trans.transform(source, result);
        }
        catch (Exception e)
        {
			System.out.println("ERROR saving XML");
		}
	}




	/**
	 * Converts a sprite's texture rect into the frame of a texture flipped or rotated according to
	 * the sprite's attribute. Codes 4 to 7 swap the axes and the width and height. For example,
	 * with code 1, pw 256, x 10 and width 20, r.x becomes 226.
	 */
	Rectangle adjustToNokia(Sprite f, int pw, int ph)
	{
		Rectangle r = new Rectangle();
		switch (f.getSubImage())
		{
			// changing X
			case 1:
				r.x = pw - (f.getFinalImgX() + f.getSubWidth());
				r.y = f.getFinalImgY();
				r.width = f.getSubWidth();
				r.height = f.getSubHeight();
				break;

			// changing Y
			case 2:
				r.x = f.getFinalImgX();
				r.y = ph - (f.getFinalImgY() + f.getSubHeight());
				r.width = f.getSubWidth();
				r.height = f.getSubHeight();
				break;

			case 3:
				r.x = pw - (f.getFinalImgX() + f.getSubWidth());
				r.y = ph - (f.getFinalImgY() + f.getSubHeight());
				r.width = f.getSubWidth();
				r.height = f.getSubHeight();
				break;

			case 4:
				r.x = ph - (f.getFinalImgY() + f.getSubHeight());
				r.y = f.getFinalImgX();
				r.width = f.getSubHeight();
				r.height = f.getSubWidth();
				break;

			case 5:
				r.x = f.getFinalImgY();
				r.y = f.getFinalImgX();
				r.width = f.getSubHeight();
				r.height = f.getSubWidth();
				break;

			case 6:
				r.x = ph - (f.getFinalImgY() + f.getSubHeight());
				r.y = pw - (f.getFinalImgX() + f.getSubWidth());
				r.width = f.getSubHeight();
				r.height = f.getSubWidth();
				break;

			case 7:
				r.x = f.getFinalImgY();
				r.y = pw - (f.getFinalImgX() + f.getSubWidth());
				r.width = f.getSubHeight();
				r.height = f.getSubWidth();
				break;

			default:
				r.x = f.getFinalImgX();
				r.y = f.getFinalImgY();
				r.width = f.getSubWidth();
				r.height = f.getSubHeight();

				break;
		}

		return r;
	}




	/**
	 * Changes the sprite only when sIm is found inside mIm. It then records the attribute code,
	 * the match position and the master, and reports whether a match was found.
	 */
	boolean testSubImage(Sprite subIm, BufferedImage sIm, Sprite masterIm, BufferedImage mIm, int test)
	{
		Point pt = null;
		if ((pt = ImageOps.isSubImage(sIm, mIm)) != null)
		{
			subIm.setSubImage(test);
			subIm.setSubImageOffsetX(pt.x);
			subIm.setSubImageOffsetY(pt.y);
			subIm.setMaster(masterIm);
		}
		return pt != null;
	}

	boolean subImage(Sprite subIm, Sprite masterIm)
	{
		BufferedImage sIm = (BufferedImage)subIm.getImage();
		BufferedImage mIm = (BufferedImage)masterIm.getImage();

		// With power-of-two alignment, only images of exactly the same size may be merged, so only
		// whole duplicates become sub-images.
		if (EditorFrame.getEditorFrame().isPotAlign())
		{
			if (sIm.getWidth() != mIm.getWidth() || sIm.getHeight() != mIm.getHeight())
				return false;

			else return testSubImage(subIm, sIm, masterIm, mIm, 0);
		}
		else if (sIm.getWidth() > mIm.getWidth() || sIm.getHeight() > mIm.getHeight())
        {
            return false;
        }

		return testSubImage(subIm, sIm, masterIm, mIm, 0);
	}


	/**
	 * Tests the three mirrored versions of the sub-image against the master, using attribute codes
	 * 1, 2 and 3. Mirroring keeps the size, so a single size check covers all three.
	 */
	boolean subImageFlipped(Sprite subIm, Sprite masterIm)
	{
        BufferedImage oldsIm = (BufferedImage)subIm.getImage();
		int sw = oldsIm.getWidth();
		int sh = oldsIm.getHeight();

		BufferedImage mIm = (BufferedImage)masterIm.getImage();
		int mw = mIm.getWidth();
		int mh = mIm.getHeight();

		if (sw> mw || sh > mh)
			return false;

		// left-right flip
        BufferedImage sIm = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_ARGB);
    	Graphics2D g2d = (Graphics2D)sIm.getGraphics();
        // Swapping the source corners in drawImage mirrors the image as it is drawn.
        g2d.drawImage(oldsIm, 0, 0, sw, sh,  sw, 0, 0, sh, null);
		if (testSubImage(subIm, sIm, masterIm, mIm, 1))
			return true;

		// top-bottom flip
		ImageOps.clearImage(sIm);
		g2d.drawImage(oldsIm, 0, 0, sw, sh,  0, sh, sw, 0, null);
		if (testSubImage(subIm, sIm, masterIm, mIm, 2))
			return true;

		// both flip
		ImageOps.clearImage(sIm);
		g2d.drawImage(oldsIm, 0, 0, sw, sh,  sw, sh, 0, 0, null);


		if (testSubImage(subIm, sIm, masterIm, mIm, 3))
			return true;

		return false;
    }


	/**
	 * Rotates the sub-image by 270 degrees first, then tests it plain and mirrored with codes 4,
	 * 6, 5 and 7. The size check runs after rotation because width and height are swapped.
	 */
	boolean subImageRotated(Sprite subIm, Sprite masterIm)
	{
        BufferedImage oldsIm = ImageOps.getRotatedImage270((BufferedImage) subIm.getImage());

        int sw = oldsIm.getWidth();
		int sh = oldsIm.getHeight();

		BufferedImage mIm = (BufferedImage)masterIm.getImage();
		int mw = mIm.getWidth();
		int mh = mIm.getHeight();

		if (sw> mw || sh > mh)
			return false;


		// regular
		if (testSubImage(subIm, oldsIm, masterIm, mIm, 4))
			return true;


		// left-right flip
        BufferedImage sIm = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_ARGB);
    	Graphics2D g2d = (Graphics2D)sIm.getGraphics();
        g2d.drawImage(oldsIm, 0, 0, sw, sh,  sw, 0, 0, sh,  null);


        if (testSubImage(subIm, sIm, masterIm, mIm, 6))
			return true;


		// top-bottom flip
		ImageOps.clearImage(sIm);
		g2d.drawImage(oldsIm, 0, 0, sw, sh,  0, sh, sw, 0,  null);
		if (testSubImage(subIm, sIm, masterIm, mIm, 5))
			return true;




		// both flip
		ImageOps.clearImage(sIm);
		g2d.drawImage(oldsIm, 0, 0, sw, sh,  sw, sh, 0, 0,  null);

		if (testSubImage(subIm, sIm, masterIm, mIm, 7))
			return true;



		return false;
	}




	public void setFlips(boolean flips)
	{
		this.flips = flips;
	}

	public void setRotations(boolean rotations)
	{
		this.rotations = rotations;
	}

	public void setForceRotations(boolean forceRotations)
	{
		this.forceRotations = forceRotations;
	}

	public void setTilesExport(boolean tilesExport)
	{
		this.tilesExport = tilesExport;
	}

	public boolean getFlips()
	{
		return flips;
	}

	public boolean getRotations()
	{
		return rotations;
	}

	public boolean getForceRotations()
	{
		return forceRotations;
	}

	public boolean getTilesExport()
	{
		return tilesExport;
	}

	public void setBigOffset(boolean bigOffset)
	{
		this.bigOffset = bigOffset;
	}

	public boolean getBigOffset()
	{
		return bigOffset;
	}


	/**
	 * Repaints only while a packing run is active, then sets the optimizer's redrawn flag.
	 */
	public void update(Observable o, Object arg)
    {
        if (opt!=null)
        {
            EditorFrame.getEditorFrame().repaintSpritePanel();
            opt.redrawn = true;
        }
    }


	/**
	 * Writes a JavaScript file with a name-to-index object and a data array for sprites, then the
	 * same for animations. Sprites without a name are called sprite_ followed by their list
	 * position.
	 */
	private void exportDataJS(String fName, int exportType, int finalPicWidth, int finalPicHeight)
	{
		System.out.println("Saving data at:" + fName);
        String pName = project.getName();
		try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(new File(fName+".js"))))
		{

            // sprite indices
            out.write(pName + "Indices" + " = {\n");
            int exported = 0;
            for (int i = 0; i < sprites.size(); i++)
            {
                if (sprites.get(i).parent.mExcludeFromExport)
                    continue;
                String spriteName = sprites.get(i).getName();
                if (spriteName == null || spriteName.length()==0)
                    spriteName ="sprite_"+i;
                // The index comes from the count of exported sprites, so excluded sprites leave no
                // gaps. The trailing comma, however, depends on the list position.
                out.write("\t\""+ spriteName + "\": " + exported++ + (i<sprites.size()-1 ? "," : "") + "\n");
            }
            out.write("};\n\n");

            // sprite data
			out.write(pName + "Data = [\n");


			for (int i = 0; i < sprites.size(); i++)
			{
				Sprite s = sprites.get(i);
				if (s.parent.mExcludeFromExport)
					continue;

                String spriteName = s.getName();
                if (spriteName == null || spriteName.length()==0)
                    spriteName ="sprite_"+i;

				out.write("\t{");
				out.write("x: " + Integer.toString(s.getFinalImgX()));
				out.write(", y: " + Integer.toString(s.getFinalImgY()));
				out.write(", width: " + Integer.toString(s.getSubWidth()));
				out.write(", height: " + Integer.toString(s.getSubHeight()));

				s.exportPropertiesJS(out);

                out.write("}" + (i<sprites.size()-1 ? "," : "") + "\t\t// " + spriteName + "\n");
			}
			out.write("];\n\n\n");




			// animations ...
			Map <String, Integer> map = EditorFrame.getEditorFrame().getAnimPanel().getSpriteToAnimIdxMap();
			ArrayList<Anim> anims = EditorFrame.getEditorFrame().getAnimPanel().getAnims();

            // animation indices
            out.write(pName +"AnimIndices = {\n");
            for (int i = 0; i < anims.size(); i++)
            {
                Anim a = anims.get(i);
                String animName ="anim_"+i;

                out.write("\t"+ animName + ": " + i + (i<anims.size()-1 ? "," : "") + "\n");

            }
            out.write("};\n\n");



            // animations data
			out.write(pName +"AnimData = [\n");

			for (int i = 0; i < anims.size(); i++)
			{
				Anim a = anims.get(i);

                String animName ="anim_"+i;

				out.write("\t// "+animName+"\n");
				out.write("\t[\n");


				for (int j = 0; j < a.size(); j++)
				{
					Sprite s = a.getFrameIdxAt(j);
					// Frames are resolved through the same index map, with the same 32769
					// fallback, as the binary .anm export.
					Integer frameIdx = s == null ? null : map.get(s.getName());
					if (frameIdx == null)
						frameIdx = 32769;					// special index


					out.write("\t\t{");
					out.write("frame: " + frameIdx);
					out.write(", delay: " + a.getDelayAt(j));
					out.write("}" + (j<a.size()-1 ? "," : "") + "\n");
				}

				out.write("\t]" + (i<anims.size()-1 ? "," : "") + "\n");
			}

			out.write("];\n");
			out.close();
        }
        catch (Exception e)
        {
			System.out.println("ERROR - exporting data");
		}
    }

	/**
	 * Writes a TexturePacker-style JSON frame list. Every frame is marked unrotated and trimmed,
	 * and spriteSourceSize uses the scaled offset inside the original asset size.
	 */
	private void exportDataJSON_TP(String fName, int exportType, int finalPicWidth, int finalPicHeight)
	{
		System.out.println("Saving data at:" + fName);
        String pName = project.getName();
		try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(new File(fName+".json"))))
		{

			out.write("{\"frames\": [\n");

			int exported = 0;
			for (int i = 0; i < sprites.size(); i++)
			{
				Sprite s = sprites.get(i);
				if (s.parent.mExcludeFromExport)
					continue;

				// A comma goes before every record except the first, so excluded sprites never
				// leave a stray separator.
				if (exported++>0)
				{
					out.write(",\n");
				}


				String spriteName = s.getName();
                if (spriteName == null || spriteName.length()==0)
                    spriteName ="sprite_"+i;

				out.write("{\n");
				out.write("\t\"filename\": \"" + spriteName +"\",\n");
				out.write("\t\"frame\": {"+"\"x\":"+Integer.toString(s.getFinalImgX())+","+"\"y\":"+Integer.toString(s.getFinalImgY())+","+"\"w\":"+Integer.toString(s.getSubWidth())+","+"\"h\":"+Integer.toString(s.getSubHeight())+"},\n");
				out.write("\t\"rotated\": false,\n");
				out.write("\t\"trimmed\": true,\n");
				out.write("\t\"spriteSourceSize\": {"+"\"x\":"+Integer.toString(s.getScaledOffsetX())+","+"\"y\":"+Integer.toString(s.getScaledOffsetY())+","+"\"w\":"+Integer.toString(s.getSubWidth())+","+"\"h\":"+Integer.toString(s.getSubHeight())+"},\n");
				out.write("\t\"sourceSize\": {"+"\"w\":"+Integer.toString(s.getAssetImageWidth())+","+"\"h\":"+Integer.toString(s.getAssetImageHeight())+"}\n");

				out.write("}");

            }
			out.write("\n");
			out.write("],\n");

			out.write("\"meta\": {\n");
			out.write("\t\"app\": \"Spritor\"\n");
			out.write("}\n");
			out.write("}\n");
			out.close();
        }
        catch (Exception e)
        {
			System.out.println("ERROR - exporting data");
		}
    }

	/**
	 * Same as the TexturePacker export, with an added anchor field and the sprite's own properties
	 * for each frame.
	 */
	private void exportDataJSON_TPProps(String fName, int exportType, int finalPicWidth, int finalPicHeight)
	{
		System.out.println("Saving data at:" + fName);
		String pName = project.getName();
		try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(new File(fName+".json"))))
		{

			out.write("{\"frames\": [\n");

			int exported = 0;
			for (int i = 0; i < sprites.size(); i++)
			{
				Sprite s = sprites.get(i);
				if (s.parent.mExcludeFromExport)
					continue;

				if (exported++>0)
				{
					out.write(",\n");
				}


				String spriteName = s.getName();
				if (spriteName == null || spriteName.length()==0)
					spriteName ="sprite_"+i;

				out.write("{\n");
				out.write("\t\"filename\": \"" + spriteName +"\",\n");
				out.write("\t\"frame\": {"+"\"x\":"+Integer.toString(s.getFinalImgX())+","+"\"y\":"+Integer.toString(s.getFinalImgY())+","+"\"w\":"+Integer.toString(s.getSubWidth())+","+"\"h\":"+Integer.toString(s.getSubHeight())+"},\n");
				out.write("\t\"rotated\": false,\n");
				out.write("\t\"trimmed\": true,\n");
				out.write("\t\"spriteSourceSize\": {"+"\"x\":"+Integer.toString(s.getScaledOffsetX())+","+"\"y\":"+Integer.toString(s.getScaledOffsetY())+","+"\"w\":"+Integer.toString(s.getSubWidth())+","+"\"h\":"+Integer.toString(s.getSubHeight())+"},\n");
				out.write("\t\"sourceSize\": {"+"\"w\":"+Integer.toString(s.getAssetImageWidth())+","+"\"h\":"+Integer.toString(s.getAssetImageHeight())+"},\n");

				int propertiesCount = s.getProperties().size();

				// The anchor is the Offset property measured from the trimmed origin, as a
				// fraction of the asset size. For example, scaled offset 10, Offset 42 and width
				// 64 give -0.5.
				int[] offset = s.getPropertyAsArray("Offset");
				float anchorX = (float)(s.getScaledOffsetX() - offset[0]) / (float)(s.getAssetImageWidth());
				float anchorY = (float)(s.getScaledOffsetY() - offset[1]) / (float)(s.getAssetImageHeight());
				// Locale.ENGLISH keeps the decimal point a dot whatever the system locale. No
				// comma follows the anchor when the sprite has exactly one property.
				out.write("\t\"anchor\": {"+"\"w\":"+String.format(Locale.ENGLISH, "%.5f", anchorX) +","+"\"h\":"+String.format(Locale.ENGLISH, "%.5f", anchorY)+"}"+ (propertiesCount==1 ? "":",") +"\n");
				s.exportPropertiesJSProps(out);

				out.write("}");

			}
			out.write("\n");
			out.write("],\n");

			out.write("\"meta\": {\n");
			out.write("\t\"app\": \"Spritor\"\n");
			out.write("}\n");
			out.write("}\n");
			out.close();
		}
		catch (Exception e)
		{
			System.out.println("ERROR - exporting data");
		}
	}


	/**
	 * Builds a normal-map texture laid out like the colour texture. It loads each sprite's
	 * "_N.png" file next to its source, scales and crops it the way the sprite was, and draws it
	 * at the same packed position.
	 */
	private void exportNormalMap(String fName, SpaceRect result)
	{
		int padding = EditorFrame.getEditorFrame().getPadding();
		boolean border = EditorFrame.getEditorFrame().isSpriteBorder();

		if (border)
		{
			padding = 0;
		}

		ArrayList<SpaceRect> full = result.getFull();

		HashMap<Integer, BufferedImage> normals = new HashMap<Integer, BufferedImage>();

		for (SpaceRect r : full)
		{
			Sprite s = project.getSprite(r.id);
			// Excluded sprites are left out of the normal map even though exportBitmap drew them.
			if (s.parent.mExcludeFromExport)
				continue;


			String normalImageName = s.path + "_N.png";
			BufferedImage normalImage = null;

			File file = new File(normalImageName);
			if (file.exists())
			{
				Image i = ImageOps.readImage(normalImageName);

				BufferedImage image = new BufferedImage(i.getWidth(null), i.getHeight(null), BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2d = image.createGraphics();
				g2d.drawImage(i, 0, 0, null);

				// The normal image is resized to the sprite's scaled size before cropping, so the
				// scaled offsets line up with it.
				if (s.getScaleX() != 1 || s.getScaleY() != 1)
				{
					int newWidth = s.getScaledX(image.getWidth());
					int newHeight = s.getScaledY(image.getHeight());

					image = Scalr.resize(image, Scalr.Method.AUTOMATIC, Scalr.Mode.FIT_EXACT, newWidth, newHeight, new BufferedImageOp[0]);
				}


				// clip it with scaled offset
				Image spriteImage = s.getImage();
				int width  = spriteImage.getWidth(null);
				int height = spriteImage.getHeight(null);
				int offX = s.getScaledOffsetX();
				int offY = s.getScaledOffsetY();
				normalImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				g2d = normalImage.createGraphics();
				// Crops from the scaled offset using the sprite image's size, so the normal tile
				// has exactly the size of the drawn colour tile.
				g2d.drawImage(image, 0, 0, width, height, offX, offY, offX+width, offY+height, null);
			}

			// Sprites with no normal file are stored as null and skipped when drawing.
			normals.put(r.id, normalImage);
		}




		BufferedImage finalImage = new BufferedImage(result.width + padding, result.height + padding, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = finalImage.createGraphics();
		// The background is filled with the flat "facing the viewer" normal colour, so padding and
		// sprites without a normal map read as flat surfaces.
		g2d.setColor(new Color(128, 128, 255));
		g2d.fillRect(0,0, finalImage.getWidth(), finalImage.getHeight());

		padding = EditorFrame.getEditorFrame().getPadding();
		for (int i = 0; i < full.size(); i++)
		{
			SpaceRect r = full.get(i);
			BufferedImage im = normals.get(r.id);

			if (im == null)
				continue;

			if (r.isRotated())
				im = ImageOps.getRotatedImage90(im);

			if (border)
			{
				// top
				g2d.drawImage(im,	r.x + padding, r.y,     r.x + padding + im.getWidth(), r.y + padding,					0,0, im.getWidth(), 1, null);

				// left
				g2d.drawImage(im,	r.x, r.y + padding,     r.x + padding, r.y + padding + im.getHeight(),					0, 0, 1, im.getHeight(), null);

				// bottom
				g2d.drawImage(im,   r.x + padding, r.y + padding + im.getHeight(), r.x + padding + im.getWidth(), r.y + padding + im.getHeight() + padding,			0, im.getHeight() - 1, im.getWidth(), im.getHeight(), null);

				// right
				g2d.drawImage(im,   r.x + padding + im.getWidth(), r.y + padding, r.x + padding + im.getWidth() + padding, r.y + padding + im.getHeight(),			im.getWidth() - 1, 0, im.getWidth(), im.getHeight(), null);
			}

			g2d.drawImage(im, r.x + padding, r.y + padding, null);
		}
		try
		{
			System.out.println("Saving bitmap at:" + fName);
			ImageIO.write(finalImage, "png", new File(fName + ".png"));
		}
		catch (Exception e)
		{
			System.out.println("ERROR - outputing image");
		}
	}


	/**
	 * For each sprite set flagged as a font, loads its font XML, rewrites each char's x and y to
	 * the packed position of the sprite with that font id, and saves the file under the same name
	 * in the export folder.
	 */
	private void exportFonts()
	{
		ArrayList<SpriteSet> spriteSets = project.getSpriteSets();

		for (SpriteSet spriteSet : spriteSets)
		{
			if (!spriteSet.mFont)
			{
				continue;
			}

			ArrayList<Sprite> spritesList = spriteSet.getSpriteList();
			Hashtable<Integer, Sprite> spritesTable = new Hashtable<>();

			for (Sprite sprite : spritesList)
			{
				int spriteID = sprite.fontID;
				// On duplicate font ids the later sprite replaces the earlier one, after a
				// warning.
				if (spritesTable.containsKey(spriteID))
				{
					System.out.println("Warning - font with id " + spriteID + " already in table");
				}

				spritesTable.put(spriteID, sprite);
			}


			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			// make parser ignore comment and white space
			factory.setIgnoringComments(true);
			factory.setIgnoringElementContentWhitespace(true);

			Document in = null;
			try
			{
				// no external entities or DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.setExpandEntityReferences(false);
				DocumentBuilder inBuilder = factory.newDocumentBuilder();
				in = inBuilder.parse(spriteSet.mFontName);
			}
			catch (Exception ex)
			{
				System.out.println("Error loading font xml/fnt file " + spriteSet.mFontName);
				// A font that fails to load is skipped, and the other font sets are still
				// processed.
				continue;
			}

			in.getDocumentElement().normalize();

			NodeList nodeList = in.getElementsByTagName("font");
			// Expects a font element containing a chars element, and takes the first of each.
			nodeList = ((Element) nodeList.item(0)).getElementsByTagName("chars");
			nodeList = ((Element) nodeList.item(0)).getElementsByTagName("char");

			for (int i = 0; i < nodeList.getLength(); i++)
			{
				Element ch = (Element) nodeList.item(i);

				int key = Integer.parseInt(ch.getAttribute("id"));

				// Chars with no matching sprite keep the coordinates they had in the source file.
				if (spritesTable.containsKey(key))
				{
					Sprite s = spritesTable.get(key);
					ch.setAttribute("x", "" + s.getFinalImgX());
					ch.setAttribute("y", "" + s.getFinalImgY());
				}
			}

			try
			{
				TransformerFactory transfac = TransformerFactory.newInstance();
				Transformer trans = transfac.newTransformer();
				// The output has no XML declaration, so the written font file starts directly with
				// its root element.
				trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");	// omits the xml declaration line
				trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				trans.setOutputProperty(OutputKeys.INDENT, "yes");
				trans.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

				DOMSource source = new DOMSource(in);

				File tmpFile = new File(spriteSet.mFontName);

				File outFile = new File(project.getProjectPath() + File.separator + "export" + File.separator + tmpFile.getName());

				StreamResult result = new StreamResult(outFile);
				trans.transform(source, result);

			}
			catch (Exception e)
			{
				System.out.println("ERROR - writing font file " + spriteSet.mFontName);
			}
		}
	}
}
