/*
 * Holds the parameters of a viewing camera: near and far clipping distances, a field-of-view
 * angle, a position, and a rotation in degrees. Construction sets near to 1, far to 100 and field
 * of view to 40. The position and rotation getters hand back new vectors, while the setters write
 * into the camera's own two vectors.
 */
package com.valvirio.android_googleplay.lib;

public class SLCamera extends SLObject {
	//! 近接クリッピング距離
	private float		mNear;
	//! 遠方クリッピング距離
	private float		mFar;
	//! 視野角
	private float		mFovy;
	//! カメラの位置
	private SLVec3 mPos;
	//! カメラの姿勢(Degree角)
	private SLVec3 mRotate;
	
	// Default Lifecycles
	public SLCamera() {
		mPos = new SLVec3();
		mRotate = new SLVec3();
		init();
	}
	private void init() {
		mNear = 1.0f;
		mFar = 100.0f;
		mFovy = 40.0f;
	}
	/**
	 * @return 遠方クリッピング距離
	 */
	public float getFar() {
		return mFar;
	}
	/**
	 * @return curr_fovy
	 */
	public float getFovy() {
		return mFovy;
	}
	/**
	 * @return 近接クリッピング距離
	 */
	public float getNear() {
		return mNear;
	}
	/**
	 * @return カメラの位置
	 */
	public SLVec3 getPos() {
		// The returned object is a separate SLVec3, so changing its fields leaves the camera where
		// it is; use setPos to move the camera.
		return new SLVec3(mPos);
	}
	/**
	 * @return カメラの姿勢(Degree角)
	 */
	public SLVec3 getRotate() {
		return new SLVec3(mRotate);
	}
	public void setFar(float far) {
		mFar = far;
	}
	public void setFovy(float fovy) {
		mFovy = fovy;
	}
	public void setNear(float near) {
		mNear = near;
	}
	public void setPos(float x, float y, float z) {
		mPos.set(x,y,z);
	}
	public void setPos(SLVec3 vec) {
		mPos.set(vec);
	}
	public void setPosX(float x) {
		mPos.x = x;
	}
	public void setPosY(float y) {
		mPos.y = y;
	}
	public void setPosZ(float z) {
		mPos.z = z;
	}
	public void setRotate(float x, float y, float z) {
		mRotate.set(x, y, z);
	}
	public void setRotate(SLVec3 vec) {
		mRotate.set(vec);
	}
	public void setRotateX(float x) {
		mRotate.x = x;
	}
	public void setRotateY(float y) {
		mRotate.y = y;
	}
	public void setRotateZ(float z) {
		mRotate.z = z;
	}
}
