/*
 * Holds a rectangle as four public edges that callers read and write directly. The factories and
 * setRect turn x, y, width and height into edges, and intersection builds a new rectangle without
 * changing this one.
 */
package com.lanretec.framework.ui.layout;

/**
 * Integer rectangle given by its edges; right and bottom are exclusive. A new LayoutRect() has every
 * edge at Integer.MIN_VALUE, which LayoutMeasure reads as "not calculated yet".
 */
public class LayoutRect {

	public int left, top, right, bottom;

	public LayoutRect() {
		clear();
	}

	public LayoutRect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public static LayoutRect create(int x, int y, int w, int h) {
		return new LayoutRect(x, y, x + w, y + h);
	}

	public static LayoutRect of(int x, int y, int w, int h) {
		return create(x, y, w, h);
	}

	public int width() {
		return right - left;
	}

	public int height() {
		return bottom - top;
	}

	public int getWidth() {
		return width();
	}

	public int getHeight() {
		return height();
	}

	public int centerX() {
		return (left + right) / 2;
	}

	public int centerY() {
		return (top + bottom) / 2;
	}

	public void setRect(int x, int y, int w, int h) {
		setEdges(x, x + w, y, y + h);
	}

	/**
	 * Takes left, right, top, bottom, unlike the constructor's left, top, right, bottom; set,
	 * setRect and intersect all pass their edges in this order.
	 */
	public void setEdges(int l, int r, int t, int b) {
		left = l;
		right = r;
		top = t;
		bottom = b;
	}

	public void set(LayoutRect r) {
		setEdges(r.left, r.right, r.top, r.bottom);
	}

	public void setBounds(int x, int y, int w, int h) {
		setRect(x, y, w, h);
	}

	public void offset(int dx, int dy) {
		left += dx;
		right += dx;
		top += dy;
		bottom += dy;
	}

	public void clear() {
		left = top = right = bottom = Integer.MIN_VALUE;
	}

	/**
	 * A cleared rectangle has right equal to left, so it counts as empty. So does the intersection
	 * of rectangles that don't overlap: left edges 0..10 and 20..30 give left 20, right 10.
	 */
	public boolean isEmpty() {
		return right <= left || bottom <= top;
	}

	public boolean isFilled() {
		return !isEmpty();
	}

	public boolean contains(int x, int y) {
		return x >= left && x < right && y >= top && y < bottom;
	}

	public boolean covers(int l, int r, int t, int b) {
		return left <= l && right >= r && top <= t && bottom >= b;
	}

	public LayoutRect intersection(int l, int r, int t, int b) {
		return new LayoutRect(Math.max(left, l), Math.max(top, t), Math.min(right, r), Math.min(bottom, b));
	}

	public LayoutRect intersect(LayoutRect r) {
		return intersection(r.left, r.right, r.top, r.bottom);
	}

	public String toString() {
		return "[" + left + "," + top + " " + width() + "x" + height() + "]";
	}
}
