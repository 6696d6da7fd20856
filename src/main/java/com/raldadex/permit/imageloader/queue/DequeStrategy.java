/*
 * Contract for an indexed container offering push, pop, positional get, positional remove and
 * size.
 */
package com.raldadex.permit.imageloader.queue;

public interface DequeStrategy<E> {
	void remove(int index);

	int size();

	void push(E ele);

	E pop();
	
	E get(int index);
}
