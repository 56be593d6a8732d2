/*
 * One style span: the span object and its offsets into the built text, -1 while unset.
 */
package com.lanretec.framework.ui.impl;

class SpanRecord
{
    Object value = null ;
    int start = -1 ;
    int end = -1 ;
}
