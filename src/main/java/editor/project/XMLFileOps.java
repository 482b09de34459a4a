package editor.project;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *
 * Interface specifies the save and load functions to save and load
 * object data as XML.
 *
 */
public interface XMLFileOps {
    
    /**
     * Saves the object data to a DOM document.
     * @param aDoc the document the data should be created for.
     * @param aElement the element the data should be created for.
     */
   
   void saveXML(Document aDoc, Element aElement);
    /**
     * Loads the object data from a DOM document.
     * @param aElement the element that the object data should be loaded from
     * @param aPath base path of the files referenced by the data
     */
   
    void loadXML(Element aElement, String aPath);
    
}
