/*
 * Implements DequeStrategy over a java.util.Stack, so pop returns the most recently pushed
 * element. get, remove and pop never throw to the caller. An out-of-range index or an empty stack
 * gives null or leaves the stack unchanged, and any exception is logged.
 */
package com.raldadex.permit.imageloader.queue;

import java.util.Stack;

import quabelia.architecture.utils.LogUtils;

public class StackStrategy<E> implements DequeStrategy<E> {
	/**
	 * Index 0 is the oldest element at the bottom of the stack, and the top is at size() - 1.
	 */
	final Stack<E> stack = new Stack<E>();

	@Override
	public E get(int index) {
		try {
			if (stack != null && index < stack.size() && index >= 0) {
				return stack.get(index);
			}
		} catch (Exception e) {
			LogUtils.defaultLog(e);
		}
		
		return null;
	}

	@Override
	public void remove(final int index) {
		try {
			if (index < stack.size()) {
				stack.remove(index);
			}
		} catch (Exception e) {
			LogUtils.defaultLog(e);
		}
	} 

	public int size() {
		return stack.size();
	}

	public void push(E ele) {
		stack.push(ele);
	}

	@Override
	public E pop() {
		E ele = null;
		if (!stack.empty()) {
			try {
				ele = stack.pop();
			} catch (Exception e) {
				LogUtils.defaultLog(e);
			}
		}
		
		return ele;
	}
}
