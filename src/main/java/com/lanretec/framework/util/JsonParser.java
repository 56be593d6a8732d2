/*
 * Parses JSON text by recursive descent over one string, with a cursor that each private method
 * advances past what it consumed. parse builds a fresh parser per call and starts parseValue,
 * which picks parseObject, parseArray, parseString, parseNumber or a literal from the current
 * character; nested values recurse back into parseValue. Any exception is caught in parse, logged,
 * and replaced by the shared NULL. escape works in the other direction, turning a Java string into
 * escaped JSON string content.
 */
package com.lanretec.framework.util;

import com.lanretec.framework.os.impl.Logger;

/**
 * Parser for JSON text
 */
public class JsonParser {
	/** null value definition */
    public final static JsonNull NULL=new JsonNull();
    
    /**
     * Set by each parseString call; parseValue reads it right after parsing a string value and
     * passes it to JsonString.
     */
    private boolean hadEscape;
    private String text;
    /**
     * Cursor into text; each parse method starts at pos and leaves it just past the characters it
     * consumed.
     */
    private int pos;
    private int length;

    private JsonParser(String text){
        this.text=text;
        pos=0;
        length=text.length();
    }
	
	/**
	 * Parse JSON and on error log it
	 * @param json json string to be parsed
	 * @return Json value from the string
	*/
    public static JsonValue parse(String json){
        JsonValue v;
        try{
            // No whitespace is skipped before the top-level value and text after it is not
            // examined, so the input must begin with the value itself.
            v=new JsonParser(json).parseValue();
        }catch(Exception ex){
            // Every failure, including index overruns in truncated text, is logged with the input
            // and becomes NULL instead of propagating.
            Logger.getInstance().log(1, "JSON", "Cannot parse: '"+json+ "' " + ex.getMessage());
            ex.printStackTrace();
            v=NULL;
        }            
        return v;
    }

    private String parseString()throws Exception{
    	hadEscape = false;
        StringBuilder sb=new StringBuilder();
        expect("\"");
        while(true){
            // Reading past the end throws StringIndexOutOfBoundsException, which is how an
            // unterminated string fails.
            char c=text.charAt(pos++);
            if(c=='"')
                break;
            if(c=='\\'){
            	hadEscape = true;
                c=text.charAt(pos++);
                // Escapes without a case, such as a backslash before a quote, slash or backslash,
                // keep the escaped character itself.
                switch(c){
                case 'u':
                    // Takes the next four characters as a hexadecimal code unit; fewer than four
                    // or a non-hex character throws.
                    c=(char)Integer.parseInt(text.substring(pos,pos+4),16);
                    pos+=4;
                    break;
                case 'f':
                    c='\f';
                    break;
                case 't':
                    c='\t';
                    break;
                case 'n':
                    c='\n';
                    break;
                case 'r':
                    c='\r';
                    break;
                case 'b':
                    c='\b';
                    break;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Collects the longest run of sign, exponent, dot and digit characters without checking their
     * order, and JsonNumber gets the raw text; for 12.5e3} it returns 12.5e3 and leaves pos on the
     * brace.
     */
    private String parseNumber(){
        StringBuilder sb=new StringBuilder();
        boolean isNum=true;
        while(pos<length
              && isNum){
            char c=text.charAt(pos);
            switch(c){
            case '-':
            case '+':
            case 'e':
            case 'E':
            case '.':
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                sb.append(c);
                pos++;
                break;
            default:
                isNum=false;
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Form feed counts as whitespace too; stops at the first other character or the end of the
     * text.
     */
    private void skipWhitespace(){
        while(pos<length){
            char c=text.charAt(pos);            
            switch(c){
            case ' ':
            case '\n':
            case '\r':
            case '\t':
            case '\f':
                pos++;
                break;
            default:
                return;
            }
        }
    }

    private void expect(String s)throws Exception{
        // pos advances even on failure, so the reported position is one past the offending
        // character.
        if(s.indexOf(text.charAt(pos++))==-1)
            throw new Exception("One of expected chars '"+s+"' not found at position "+pos);
    }

    private JsonValue parseValue()throws Exception{
        JsonValue r;
        // Callers must skip whitespace first; a leading space falls into the literal branch and
        // throws.
        char c=text.charAt(pos);
        switch(c){
        case '{':
            r=parseObject();
            break;
        case '[':
            r=parseArray();
            break;
        case '"':
            r=new JsonString(parseString(), hadEscape);
            break;
        // A leading '-' or '.' starts a number, but '+' does not.
        case '-':
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
        case '.':
            r=new JsonNumber(parseNumber());
            break;
        default:
            // Literals are matched ignoring case, so TRUE and Null are accepted; a literal that
            // would run past the end makes substring throw, which parse turns into NULL.
            if(text.substring(pos,pos+"true".length()).equalsIgnoreCase("true")){
                pos+="true".length();
                r=new JsonBoolean(true);
            }else if(text.substring(pos,pos+"false".length()).equalsIgnoreCase("false")){
                pos+="false".length();
                r=new JsonBoolean(false);
            }else if(text.substring(pos,pos+"null".length()).equalsIgnoreCase("null")){
                pos+="null".length();
                r=NULL;
            }else{
                throw new Exception("Unknown literal at position "+pos);
            }
        }
        return r;
    }

    /**
     * Produces the escaped form of s for writing between JSON quotes.
     */
    static String escape(String s)
    {
    	StringBuilder sb = new StringBuilder();
    	for (int i = 0; i < s.length(); i++)
    	{
    		char c = s.charAt(i);
    		switch (c)
    		{
		case '\\':
		case '"':
			sb.append('\\');
			sb.append(c);
			break;
		case '\b':
			sb.append("\\b");
			break;
		case '\t':
			sb.append("\\t");
			break;
		case '\n':
			sb.append("\\n");
			break;
		case '\f':
			sb.append("\\f");
			break;
		case '\r':
			sb.append("\\r");
			break;
		default:
			if (c <= 0x1F) 
			{
				sb.append("\\u");
				sb.append(StringUtil.zeroPad(c, 4));
			} else if(c == 0x2028) {
				sb.append("\\u2028");
			} else if(c == 0x2029) {
				sb.append("\\u2029");
			} else 
				sb.append(c);   			
    		}
    	}
    	return sb.toString();
    }

    private JsonObject parseObject()throws Exception{
        JsonObject o=new JsonObject();
        boolean next=true;
        expect("{");
        // Each pass reads an optional key:value pair and then requires '}' to finish or ',' to
        // continue, so {} closes on the first pass; text ending before '}' throws from charAt.
        while(next){
            skipWhitespace();
            char c=text.charAt(pos);
            if(c=='"'){
                String k;
                JsonValue v;
                k=parseString();
                skipWhitespace();
                expect(":");
                skipWhitespace();
                v=parseValue();
                skipWhitespace();
                o.entries.put(k,v);
                c=text.charAt(pos);
            }
            if(c=='}'){
                next=false;
                pos++;
            }else if(c==','){
                pos++;
            }else{
                throw new Exception("Unexpected char '"+c+"' at position "+pos);
            }
        }
        return o;
    }

    private JsonArray parseArray()throws Exception{
        JsonArray a=new JsonArray();
        boolean next=true;
        expect("[");            
        // Same pattern as parseObject with single values, so [] closes on the first pass.
        while(next){
            skipWhitespace();
            char c=text.charAt(pos);            
            if(c!=']'){
                // Adds to items directly rather than through add, so a parsed array reports
                // modCount 0.
                a.items.addElement(parseValue());
                skipWhitespace();
                c=text.charAt(pos);
            }
            if(c==']'){
                next=false;
                pos++;
            }else if(c==','){
                pos++;
            }else{
                throw new Exception("Unexpected char '"+c+"' at position "+pos);
            }
        }            
        return a;
    }
}
