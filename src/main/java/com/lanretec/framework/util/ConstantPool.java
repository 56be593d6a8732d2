/*
 * Does two jobs. Static methods load a binary string table into a shared array that isLoaded
 * reports on. An instance reads its stream one character at a time, keeping line and column for
 * error messages, and sends markup events to a MarkupHandler. parse() passes those events to a
 * TreeBuilder to get a Node tree, while parseBinary hands the raw bytes to Node.readTree. escape
 * turns text into markup-safe text.
 */
package com.lanretec.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class ConstantPool {
    /**
     * Filled by load and null until then. Indexes the table never lists stay null.
     */
    static String[] strings;

    private InputStream input;
    
    /**
     * Position of the last character read, used only in FormatException messages; line starts at 1
     * and column at 0.
     */
    private int line, column;
    
    public ConstantPool(InputStream input) {
        this.input=input;
        line=1;
        column=0;
    }
    
    /**
     * Copies characters into buffer, when buffer is not null, until terminator. It returns the
     * terminator without consuming it, and reaching end of input throws instead.
     */
    private int readUntil(int c,ByteArrayOutputStream buffer,int terminator) throws FormatException,IOException {
        while(c!=terminator&&c!=-1) {
            if(buffer!=null)
                buffer.write(c);
            c=read();
        }
        checkEof(c);
        return c;
    }
    
    /**
     * Checks that the current character is one of choices and returns the next one, so every call
     * both checks and consumes. For example, expect('<',"<") returns the character after '<'. End
     * of input (-1) is never among choices, so it throws.
     */
    private int expect(int c,String choices) throws FormatException,IOException {
        if(choices.indexOf(c)==-1)
            throw new FormatException("One of expected chars '"+choices+"' not found at line "+line+" position "+column);
        return read();
    }
    
    /**
     * Adds name characters (letters, digits, '_', ':' and '?') to sb and returns the first other
     * character; end of input throws.
     */
    private int readWhile(int c,StringBuilder sb) throws FormatException,IOException {
        while(isNameChar(c)&&c!=-1) {
            sb.append((char)c);
            c=read();
        }
        checkEof(c);
        return c;
    }
    
    /**
     * Replaces the five markup-special characters with entities and leaves all other characters as
     * they are; for example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    public static String escape(String s) {
        StringBuilder sb=new StringBuilder();
        for(int i=0;i<s.length();i++) {
            char c=s.charAt(i);
            switch(c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * The form the repository calls before turning plain text into HTML: the text escaped for
     * markup.
     */
    public static String resolve(String s) {
        return escape(s);
    }

    /**
     * Reads a 2-byte big-endian length at ofs and decodes that many bytes after it; an unsupported
     * encoding gives null.
     */
    private static String readString(byte[] b,int ofs,String encoding) {
        int n=readShort(b,ofs);
        String s=null;
        try {
            s=new String(b,ofs+2,n,encoding);
        }
        catch(UnsupportedEncodingException ex) {
        }
        return s;
    }

    public static void load(InputStream in) throws IOException {
        load(in,false);
    }
    
    /**
     * Reads the stream to its end, since available() and a single read may each give only a part.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out=new ByteArrayOutputStream();
        byte[] buf=new byte[4096];
        for(int n;(n=in.read(buf))!=-1;)
            out.write(buf,0,n);
        return out.toByteArray();
    }

    public static void load(InputStream in,boolean ascii) throws IOException {
        byte[] b=readAll(in);
        // Table layout: a count, then for each entry a 2-byte index and a string; indexes may come
        // in any order, and gaps stay null (the table grows to the largest index).
        int ofs=0,n=readShort(b,ofs);
        ofs+=2;
        strings=new String[n];
        // One charset is used for every entry: the "ascii" charset name when ascii is set,
        // otherwise UTF-8.
        String encoding=ascii?"ascii":"UTF-8";
        for(int i=0;i<n;i++) {
            int j=readShort(b,ofs);
            ofs+=2;
            String s=readString(b,ofs,encoding);
            // Skips the length field and the string bytes, so ofs lands on the next entry's index;
            // for example, a 3-byte string whose length sits at ofs 10 moves ofs to 15.
            ofs+=readShort(b,ofs)+2;
            // For example, with count 2 and an entry indexed 5, the array grows from 2 to 6 slots.
            if(j>=strings.length) {
                String[] grown=new String[j+1];
                System.arraycopy(strings,0,grown,0,strings.length);
                strings=grown;
            }
            strings[j]=s;
        }
    }

    private boolean isWhitespace(int c) {
        return c==' '||c=='\r'||c=='\n'||c=='\t';
    }

    /**
     * Combines two bytes big-endian into a signed 16-bit value; for example, bytes 0x01 and 0x02
     * give 258.
     */
    static short readShort(byte[] b, int i) {
        return (short)(b[i]<<8|b[i+1]&0xff);
    }

    public static boolean isLoaded() {
        return strings!=null;
    }

    private boolean isNameChar(int c) {
        return c>='a'&&c<='z'||c>='A'&&c<='Z'||c>='0'&&c<='9'||c=='_'||c==':'||c=='?';
    }

    /**
     * Returns the first character that is not whitespace; end of input here throws.
     */
    private int skipWhitespace(int c) throws FormatException,IOException {
        while(isWhitespace(c)&&c!=-1)
            c=read();
        checkEof(c);
        return c;
    }

    /**
     * Reads one character and tracks line and column.
     */
    private int read() throws IOException {
        int i=input.read();
        // A newline moves to the next line and then counts as column 1 of it, because column is
        // increased after the reset.
        if(i=='\n') {
            line++;
            column=0;
        }
        column++;
        return i;
    }
    
    private void checkEof(int c) throws FormatException {
        if(c==-1)
            throw new FormatException("Unexpected end of file at line "+line+" position "+column);
    }

    /**
     * Builds the tree under a placeholder root, with path as the shared element stack. It returns
     * the single top-level element, or null when there are none or several. Processing
     * instructions add no node, so they are not counted.
     */
    public Node parse() throws FormatException,IOException {
        Vector path=new Vector();
        Node root=new Node();
        path.addElement(root);
        parse(new TreeBuilder(this,root,path));
        return root.getChildCount()==1?root.getChild(0):null;
    }
    
    /**
     * Reads the whole stream and lets Node.readTree fill a fresh node from offset 0; unlike
     * parse(), the node itself is returned.
     */
    public Node parseBinary(boolean ascii) throws IOException {
        Node n=new Node();
        byte[] b=readAll(input);
        Node.readTree(n,b,0,ascii?"ascii":"UTF-8");
        return n;
    }
    
    /**
     * Streams markup events to the handler. A mismatched close tag or unclosed element throws.
     */
    public void parse(MarkupHandler handler) throws FormatException,IOException {
        Vector stack=new Vector();
        int c=read();
        // Set while a processing instruction such as "<?xml ...?>" is open; its tag name starts
        // with '?' and it may end with "?>" instead of "/>".
        boolean ph=false;
        while(c!=-1) {
            // Each round must start at '<'. Text is consumed at the end of each round, so any
            // other character here throws.
            c=expect(c,"<");
            StringBuilder sb=new StringBuilder();
            if(c=='!') { // Probably comment
                c=expect(c,"!");
                c=expect(c,"-");
                c=expect(c,"-");
                // A '-' is consumed, and if the next character is also '-' it is consumed too. A
                // '>' after that ends the comment; otherwise scanning goes on from the current
                // character.
                for(;;) {
                    c=readUntil(c,null,'-');
                    c=expect(c,"-");
                    if(c=='-') {
                        c=expect(c,"-");
                        if(c=='>') {
                            c=expect(c,">");
                            break;
                        }
                    }
                }
            }
            else {
                // A close tag's name must equal the innermost open tag, which is then reported and
                // popped.
                if(c=='/') {
                    c=expect(c,"/");
                    c=readWhile(c,sb);
                    c=expect(c,">");
                    String tag=sb.toString();
                    if(stack.size()==0||!tag.equals(stack.elementAt(stack.size()-1))) {
                        throw new FormatException("Unclosed element '"+stack.elementAt(stack.size()-1)+"' at line "+line+" position "+column);
                    }
                    handler.endTag(tag);
                    stack.removeElementAt(stack.size()-1);
                }
                else {
                    // The tag is reported and pushed before its attributes, so the handler gets
                    // startTag first and then each attribute.
                    c=readWhile(c,sb);
                    String tag=sb.toString();
                    handler.startTag(tag);
                    stack.addElement(tag);
                    if(tag.startsWith("?"))
                        ph=true;
                    c=skipWhitespace(c);
                    // Attributes go on until '/', '>', or '?' inside a processing instruction.
                    // Each attribute is a name, '=', and a value in ' or " quotes that ends at the
                    // same quote, with whitespace allowed around the '='.
                    while(c!='/'&&c!='>'&&(!ph||c!='?')) {
                        sb.setLength(0);
                        c=readWhile(c,sb);
                        String attr=sb.toString();
                        c=skipWhitespace(c);
                        c=expect(c,"=");
                        c=skipWhitespace(c);
                        int delim=c;
                        c=expect(c,"'\"");
                        // Raw bytes are gathered and decoded as UTF-8 at the end, so multi-byte
                        // characters read one byte at a time come out whole.
                        ByteArrayOutputStream buffer=new ByteArrayOutputStream();
                        c=readUntil(c,buffer,delim);
                        c=expect(c,""+(char)delim);
                        handler.attribute(attr,new String(buffer.toByteArray(),"UTF-8"));
                        c=skipWhitespace(c);
                    }
                    // A self-closing "/>" or "?>" reports endTag at once and pops, so such
                    // elements never stay open.
                    if(c=='/'||c=='?'&&ph) {
                        c=expect(c,"/?");
                        c=expect(c,">");
                        handler.endTag((String)stack.elementAt(stack.size()-1));
                        stack.removeElementAt(stack.size()-1);
                        ph=false;
                    }
                    else
                        c=expect(c,">");
                }
            }
            // Inside an element, everything up to the next '<' goes to the handler as text when it
            // is not empty, with whitespace kept and entities left as written. Outside any element
            // those characters are thrown away.
            if(stack.size()>0) {
                ByteArrayOutputStream os=new ByteArrayOutputStream();
                c=readUntil(c,os,'<');
                if(os.size()>0)
                    handler.text(new String(os.toByteArray(),"UTF-8"));
            }
            else {
                while(c!=-1&&c!='<')
                    c=read();
            }
        }
        // Reaching end of input while elements are still open throws.
        if(stack.size()>0) {
            throw new FormatException("Unclosed element '"+stack.elementAt(stack.size()-1)+"' at line "+line+" position "+column);
        }
    }
}
