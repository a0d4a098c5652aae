/*
 * Abstract pool that hands out one element per int position, created lazily through createElement.
 * When the array is at least limit long it indexes elements directly by position; otherwise it
 * works as a ring, reusing slot position % length and calling recycleElement before a slot's
 * element serves a different position, with positions recording which position each slot holds.
 * ensureCapacity picks the mode and grows the arrays, re-spreading tracked ring elements and
 * recycling those that lose their slot.
 */
package com.mivorio.dev518376.app501040;

import java.util.Arrays;

public abstract class ElementCache<E> {
	private int growStep;
	private int minCapacity;

	protected ElementCache(int growStep, int minCapacity) {
		this.growStep = growStep;
		this.minCapacity = minCapacity;
	}

	private int[] positions;
	private E[] elements;
	private int limit;

	protected abstract E createElement();
	protected abstract void recycleElement(E e);
	protected abstract E[] newArray(int count);

	public final void ensureCapacity(int capacity, int limit) {
		if (elements != null && capacity > elements.length) {
			// Rounds up past capacity to the next multiple of growStep: growStep 10 and capacity
			// 25 give 30, while capacity 30 gives 40.
			int newSize = growStep * (capacity/growStep + 1);
			if (positions != null) {
				if (elements == null || elements.length < positions.length) {
					throw new IllegalStateException("positions.length > elements.length");
				}
				// Redistribute the tracked elements into the larger ring; untracked ones are recycled
				E[] newElements = newArray(newSize);
				int[] newPositions = new int[newSize];
				Arrays.fill(newPositions, -1);
				for (int i = 0; i < positions.length; i++) {
					int position = positions[i];
					if (position != -1) {
						int index = position % newSize;
						// Two tracked positions can meet in one slot of the larger ring; the
						// element that loses the slot is recycled.
						if (newElements[index] != null) {
							recycleElement(newElements[index]);
						}
						newElements[index] = elements[i];
						newPositions[index] = position;
					} else {
						E element = elements[i];
						if (element != null) {
							recycleElement(element);
						}
					}
				}
				elements = newElements;
				positions = newPositions;
			} else if (elements != null) {
				E[] newElements = newArray(newSize);
				System.arraycopy(elements, 0, newElements, 0, elements.length);
				elements = newElements;
			}
		}
		if (elements == null) {
			// First allocation: with growStep 10, minCapacity 20, capacity 10 and limit 15, 15 <=
			// 20 gives a direct array of 15; limit 50 instead gives a ring of 10.
			if (limit <= Math.max(capacity, minCapacity)) {
				elements = newArray(Math.max(limit, capacity));
				positions = null;
			} else {
				int count = Math.max(capacity, growStep);
				elements = newArray(count);
				positions = new int[count];
				Arrays.fill(positions, -1);
			}
		}
		this.limit = limit;
	}

	public final E get(int position) {
		ensureCapacity(elements != null ? elements.length : growStep, limit);
		E element = null;
		if (elements != null) {
			if (elements.length >= limit) {
				if (elements[position] == null) {
					elements[position] = createElement();
				}
				element = elements[position];
			} else {
				// Ring of 10: position 23 maps to slot 3; if slot 3 last held 13 its element is
				// recycled and reused for 23, while asking for 23 again returns it untouched.
				int index = position % elements.length;
				if (elements[index] != null) {					
					if (positions == null || positions[index] != position) {
						recycleElement(elements[index]);
					}
				} else {
					elements[index] = createElement();
				}
				if (positions != null) {
					positions[index] = position;
				}
				element = elements[index];
			}
		}
		return element;
	}
}
