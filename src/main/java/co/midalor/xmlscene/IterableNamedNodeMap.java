/*
 * Lets a DOM NamedNodeMap be used in for-each loops; each iterator() call starts a new walk from
 * index zero.
 */
package co.midalor.xmlscene;

import java.util.Iterator;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class IterableNamedNodeMap
    implements Iterable<Node>
{
    NamedNodeMap nodeMap;

    public IterableNamedNodeMap(NamedNodeMap nodeMap)
    {
        this.nodeMap = nodeMap;
    }

    @Override
    public Iterator<Node> iterator()
    {
        return new NamedNodeMapIterator(nodeMap);
    }
}
