/*
 * Iterates a DOM NodeList by position and re-reads its length on each hasNext; a null list is
 * treated as empty.
 */
package co.midalor.xmlscene;

import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeIterator
    implements Iterator<Node>
{
    NodeList nodeList;

    /**
     * Position of the next node; each next call returns the node there and advances.
     */
    int curPos;

    public NodeIterator(NodeList nodeList)
    {
        this.nodeList = nodeList;
        this.curPos = 0;
    }

    @Override
    public boolean hasNext()
    {
        return nodeList != null && curPos < nodeList.getLength();
    }

    @Override
    public Node next()
    {
        Node nextNode = nodeList.item(curPos);
        curPos += 1;
        return nextNode;
    }

    @Override
    public void remove()
    {
    }
}
