/*
 * Declares a Layer subclass with no members of its own.
 */
package com.valvirio.android_googleplay.dq2_gp;

import com.valvirio.android_googleplay.lib.Layer;

public class SceneLayer extends Layer {
}
