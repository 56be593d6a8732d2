/*
 * Markup callbacks that build a rich text item's content. Start and end tags push and pop styles
 * and open and close links, attributes set the open tag's style or link, and text is appended with
 * the current link. All state lives on the item: tagStack, styleStack, currentTag, currentStyle,
 * currentLink and linkTargets. Once parsing turns false, after a line limit or a failed append,
 * every later callback does nothing.
 */
package com.lanretec.framework.ui.layout;

import com.lanretec.framework.util.MarkupHandler;

import java.util.Vector;

class RichTextParserHandler implements MarkupHandler {
    final LayoutRichTextItem item;
    RichTextParserHandler(LayoutRichTextItem owner) {
        item = owner;
    }
    @Override
    public void startTag(String tag) {
            if (item.parsing) {
                // Later attributes apply to this tag, because attribute reads currentTag.
                item.currentTag = tag;
                item.tagStack.addElement(item.currentTag);
                if (tag.equals("b")) {
                    // Each style tag pushes a copy of the current style, so its changes end when
                    // endTag pops it. The tags b, u and s each add one flag bit, while font adds
                    // none and waits for its attributes.
                    item.currentStyle = new TextStyle(item.currentStyle);
                    item.currentStyle.flags |= 16;
                    item.styleStack.addElement(item.currentStyle);
                } else if (tag.equals("u")) {
                    item.currentStyle = new TextStyle(item.currentStyle);
                    item.currentStyle.flags |= 8;
                    item.styleStack.addElement(item.currentStyle);
                } else if (tag.equals("s")) {
                    item.currentStyle = new TextStyle(item.currentStyle);
                    item.currentStyle.flags |= 2048;
                    item.styleStack.addElement(item.currentStyle);
                } else if (tag.equals("font")) {
                    item.currentStyle = new TextStyle(item.currentStyle);
                    item.styleStack.addElement(item.currentStyle);
                } else if (tag.equals("a")) {
                    // A link has no target until its href attribute arrives, and a fresh vector is
                    // passed to appendText for the text inside it.
                    item.currentLink = null;
                    item.linkTargets = new Vector<>();
                } else if (tag.equals("br")) {
                    item.newLine();
                    // Stops when the line just started brings the count to maxLines; a maxLines of
                    // 0 or less means no limit.
                    if (item.maxLines > 0 && item.textLayout.getLineCount() == item.maxLines) {
                        item.parsing = false;
                    }
                }
            }
    }
    @Override
    public void attribute(String key, String value) {
            if (item.parsing) {
                if (item.currentTag.equals("font")) {
                    if (key.equals("name")) {
                        item.currentStyle.face = value;
                    } else if (key.equals("align")) {
                        // Align names map to values through the item's two parallel tables.
                        item.currentStyle.align = LayoutItem.parseEnum(value, LayoutRichTextItem.alignNames, LayoutRichTextItem.alignValues);
                    } else if (key.equals("factor")) {
                        // Float and int attributes throw NumberFormatException on text that is not
                        // a number.
                        item.currentStyle.scale = Float.parseFloat(value);
                    } else if (key.equals("color")) {
                        // Colors are parsed and then passed through the item's color mapping.
                        item.currentStyle.color = LayoutItem.resolveColor(LayoutItem.parseColor(value));
                    } else if (key.equals("shadow")) {
                        if (value.length() > 0) {
                            item.currentStyle.shadowColor = LayoutItem.resolveColor(LayoutItem.parseColor(value));
                            item.currentStyle.flags |= 2;
                        } else {
                            // An empty shadow value switches the shadow off and keeps the other
                            // flags.
                            item.currentStyle.flags &= ~2;
                        }
                    } else if (key.equals("shadowoffsetx")) {
                        item.currentStyle.shadowOffsetX = Integer
                                .parseInt(value);
                    } else if (key.equals("shadowoffsety")) {
                        item.currentStyle.shadowOffsetY = Integer
                                .parseInt(value);
                    } else if (key.equals("shadowsize")) {
                        item.currentStyle.shadowSize = Integer
                                .parseInt(value);
                    } else if (key.equals("charspacing")) {
                        item.currentStyle.charSpacing = Float.parseFloat(value);
                    } else if (key.equals("linespacing")) {
                        item.currentStyle.lineSpacing = Float.parseFloat(value);
                    }
                } else if (item.currentTag.equals("a")) {
                    if (key.equals("href")) {
                        // The link is prefixed with the item's link prefix, e.g. "url" and href "x"
                        // give "url:x".
                        item.currentLink = item.id + ":" + value;
                    }
                }
            }
    }
    @Override
    public void endTag(String tag) {
            if (item.parsing) {
                // The top of tagStack is removed whichever tag is closing; when the stack ends up
                // empty, currentTag keeps its old value.
                item.tagStack.removeElementAt(item.tagStack
                        .size() - 1);
                if (item.tagStack.size() > 0) {
                    item.currentTag = (String) item.tagStack
                            .elementAt(item.tagStack.size() - 1);
                }
                if (tag.equals("b") || tag.equals("u") || tag.equals("s")
                        || tag.equals("font")) {
                    // Restores the enclosing style, so styleStack must keep a base style beneath
                    // every pushed one, or elementAt fails on an empty stack.
                    item.styleStack.removeElementAt(item
                            .styleStack.size() - 1);
                    item.currentStyle = (TextStyle) item.styleStack.elementAt(item.styleStack.size() - 1);
                } else if (tag.equals("a")) {
                    // Text after the link is appended with no link.
                    item.currentLink = null;
                    item.linkTargets = null;
                }
            }
    }
    @Override
    public void text(String value) {
            if (item.parsing) {
                // Text is normalized first; a false from appendText ends parsing for the rest of
                // the markup.
                value = item.normalizeText(value);
                if (!item.appendText(value, item.currentLink, item.linkTargets)) {
                    item.parsing = false;
                }
            }
    }
}
