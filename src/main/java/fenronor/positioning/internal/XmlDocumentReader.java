/*
 * Parses XML text into a DOM Document exposed through the public document field, leaving it null
 * when the text is null or cannot be parsed. unscramble is a standalone static helper. It turns a
 * key-prefixed char string into its plain form by xoring each char with a position-scaled key, and
 * it updates the static state counter.
 */
package fenronor.positioning.internal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XmlDocumentReader
  {
    /**
     * Created empty by both constructors.
     */
    private ArrayList<String[]> rows;
    public Document document;
    private static int seed = 1;
    private static int state;
    /**
     * Only its low 16 bits reach the output, because each xor result is narrowed to a char.
     */
    private static long key = -2_116_894_309_857_196_312L;
    
    public XmlDocumentReader()
      {
        rows = new ArrayList();
      }
    
    /**
     * Despite its name, path is the XML text itself. It is turned into bytes with the platform
     * default charset and parsed from memory.
     */
    public XmlDocumentReader(String path)
      {
        this();
        
        if(path == null) return;
        
        try
          {
            ByteArrayInputStream file = null;
            file = new ByteArrayInputStream(path.getBytes());
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = builderFactory.newDocumentBuilder();
            // Never resolve external entities
            dBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            document = dBuilder.parse(file);
            if(document == null) return;
            // normalize merges adjacent text nodes and drops empty ones, so later reads see one
            // text node per run.
            document.getDocumentElement().normalize();
          }
        catch(IOException e)
          {
            // Each failure returns with document as it was at the throw: null unless parse had
            // already succeeded.
            return;
          }
        catch(SAXException e)
          {
            return;
          }
        catch(ParserConfigurationException e)
          {
            return;
          }
        catch(NullPointerException e)
          {
            return;
          }
    }
    
    /**
     * The first char is the key. Every later char at position i is xored with i * keyChar and with
     * key, and the result is one char shorter than the input. With key char k, the char at
     * position 2 becomes c ^ 2k ^ key in its low 16 bits.
     */
    public static String unscramble(String input)
      {
        char resultChar;
        char keyChar;
        int mod = seed + 55;
        state = mod % 128;
        Object obj = input;
        int flag = mod % 2;
        
        if(flag != 0)
            ((XmlDocumentReader) null).hashCode();
        if(input != null)
          {
            obj = input.toCharArray();
            mod = seed + 67;
            state = mod % 128;
          }
        
        char[] chars = (char[]) obj;
        keyChar = chars[0];
        char[] result = new char[(chars.length - 1)];
        for(int i = 1; i < chars.length; i++)
          {
            resultChar = chars[i];
            resultChar = (char) (resultChar ^ i * keyChar ^ key);
            result[i - 1] = resultChar;
          }
        return new String(result);
      }
    
  }
