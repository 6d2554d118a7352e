/*
 * Walks a DOM NamedNodeMap by index, from zero up to its current length; a null map yields no
 * items.
 */
package co.midalor.xmlscene;

import java.util.Iterator;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class NamedNodeMapIterator
    implements Iterator<Node>
{
    private final NamedNodeMap nodeMap;

    /**
     * Index of the next item to return; each next call advances it by one.
     */
    private int cur;

    public NamedNodeMapIterator(NamedNodeMap nodeMap)
    {
        this.cur = 0;
        this.nodeMap = nodeMap;
    }

    @Override
    public boolean hasNext()
    {
        return nodeMap != null && cur < nodeMap.getLength();
    }

    @Override
    public Node next()
    {
        Node out = nodeMap.item(cur);
        cur += 1;
        return out;
    }

    @Override
    public void remove()
    {
    }
}
