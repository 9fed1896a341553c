/*
 * Holds one mutable value so a method can pass a result back through an argument.
 */
package com.valvirio.android_googleplay.lib;

/**
 * 参照型変数として値を保持するラッパー　引数で引き渡すために利用
 */
class SLValue<E> {
	E value = null;

	SLValue() {
	}

	SLValue(E value) {
		this.value = value;
	}
	E get() {
		return this.value;
	}
	void set(E value) {
		this.value = value;
	}
};
