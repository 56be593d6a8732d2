/*
 * A tree node with a name, optional string attributes and optional child nodes, plus a reader that
 * builds a whole tree from binary records whose strings come from ConstantPool.strings. Attribute
 * getters return null or the given default when there are no attributes or the key is missing; the
 * numeric getters parse the stored text.
 */
package com.lanretec.framework.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Node { String name;
 Vector children;
 private String namespace;
 StringBuilder buffer;
 Hashtable attributes;
 public Node getChild(int i) {
  return (Node)children.elementAt(i);
 }
 public void setAttribute(String key, String value) {
  if (attributes == null) attributes = new Hashtable();
  attributes.put(key, value);
 }
 public float getFloat(String name, float defaultValue) {
  String value = getAttribute(name);
  if (value != null) return Float.parseFloat(value);
  return defaultValue;
 }
 public int getIntOrDefault(String name, int defaultValue) {
  String value = getAttribute(name);
  if (value != null) return Integer.parseInt(value);
  return defaultValue;
 }
 public void setAttribute(String key, int value)
 {
	 setAttribute(key, ("" + value));
 }
 
 public boolean hasAttribute(String name) {
  return getAttribute(name)!=null;
 }
 public String getName() {
  return name;
 }
 public int getChildCount() {
  return children != null ? children.size() : 0;
 }
 public String getAttributeOrDefault(String name, String defaultValue) {
  String value = getAttribute(name);
  if (value != null) return value;
  return defaultValue;
 }
 public String getAttribute(String name) {
  return attributes != null ? (String)attributes.get(name) : null;
 }
 public int getInt(String name) {
  return getIntOrDefault(name, 0);
 }
 public Enumeration getChildren() {
  return children != null ? children.elements() : null;
 }
 public static void readTree(Node dest, byte[] data, int index, String encoding) {
	  // One stack slot for every four bytes of data, with at least one slot; top indexes the next
	  // node to read.
	  Node[] stack = new Node[(data.length / 4) >= 1 ? data.length/4 : 1];
	  stack[0] = dest;
	  // depth-first: children are pushed in reverse so the first child is read next
	  for (int top = 0; top >= 0; top--) {
	   Node n = stack[top];
	   // Each record holds, read two bytes at a time with ConstantPool.readShort: a name index, a
	   // namespace index, an attribute count, a key index and value index per attribute, then a
	   // child count. Records follow in depth-first order.
	   n.name = ConstantPool.strings[ConstantPool.readShort(data, index)]; index += 2;
	   n.namespace = ConstantPool.strings[ConstantPool.readShort(data, index)]; index += 2;
	   int na = ConstantPool.readShort(data, index); index += 2;
	   if (na > 0) {
	    n.attributes = new Hashtable();
	    for (int a = 0; a < na; ++a) {
	     String k = ConstantPool.strings[ConstantPool.readShort(data, index)]; index += 2;
	     String v = ConstantPool.strings[ConstantPool.readShort(data, index)]; index += 2;
	     n.attributes.put(k, v);
	    }
	   }
	   int ni = ConstantPool.readShort(data, index); index += 2;
	   if (ni > 0) {
	    n.children = new Vector();
	    for (int c = 0; c < ni; ++c) {
	     Node child = new Node();
	     n.children.addElement(child);
	     // With top at 0 and three children, the first child goes to slot 2 and the third to slot
	     // 0, over the finished node; top becomes 3, and the loop's top-- makes the first child
	     // the next record read.
	     stack[top + ni - (c + 1)] = child;
	    }
	    top += ni;
	   } 
	  }
	 }
}
