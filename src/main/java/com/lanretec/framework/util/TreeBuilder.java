/*
 * Turns markup events from ConstantPool.parse into Nodes. Each start tag adds a child to the
 * current node and pushes it on the shared stack. Attributes and text go to the current node, and
 * end tags pop. A processing instruction whose name starts with '?' is skipped completely.
 */
package com.lanretec.framework.util;

import java.util.Hashtable;
import java.util.Vector;

class TreeBuilder implements MarkupHandler {
    private boolean skipping;
	final ConstantPool pool;
	final Node root;
	final Vector stack;
	/**
	 * The node that receives attributes and text. An end tag sets it to null, and the next event
	 * takes it from the stack top, so text after a closed child goes to that child's parent.
	 */
	private Node current;

    TreeBuilder(ConstantPool pool,Node root,Vector stack) {
		this.pool=pool;
		this.root=root;
		this.stack=stack;
		current=root;
    }

    public void startTag(String name) {
        if(name.startsWith("?"))
            skipping=true;
        else {
            Node n=new Node();
            n.name=name;
            if(current==null)
                current=(Node)stack.elementAt(stack.size()-1);
            if(current.children==null)
                current.children=new Vector();
            current.children.addElement(n);
            stack.addElement(n);
            current=n;
        }
    }

    public void attribute(String name,String value) {
        if(!skipping) {
            if(current==null)
                current=(Node)stack.elementAt(stack.size()-1);
            if(current.attributes==null)
                current.attributes=new Hashtable();
            // Names are stored in upper case, so "id" and "ID" share one entry and the later value
            // wins.
            current.attributes.put(name.toUpperCase(),value);
        }
    }

    public void endTag(String name) {
        if(!skipping) {
            // The pop matches the push in startTag; a processing instruction pushes nothing, so
            // its close only ends skipping.
            stack.removeElementAt(stack.size()-1);
            current=null;
        }
        else
            skipping=false;
    }

    public void text(String s) {
        if(!skipping) {
            if(current==null)
                current=(Node)stack.elementAt(stack.size()-1);
            if(current.buffer==null)
                current.buffer=new StringBuilder();
            // Text pieces found between child elements are added to one buffer in order.
            current.buffer.append(s);
        }
    }
}
