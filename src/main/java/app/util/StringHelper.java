/*
 * Builds the XML request body: a Message root with one child element per key, whose text is the
 * value at the same index.
 */
package app.util;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class StringHelper {

    /**
     * 生成请求报文：每个key一个元素，内容为对应的value
     */
    public static String getMessageContent(String[] keys, String... values) {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("Message");
        // The loop follows keys, so extra values are ignored and fewer values than keys throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keys.length; i++) {
            root.addElement(keys[i]).setText(values[i]);
        }
        return doc.asXML();
    }
}
