/*
 * Static 2D geometry helpers. A parametric line-crossing routine underlies the segment, ray and
 * polygon tests, and those tests build the circle and polygon collision checks that may also
 * report a contact point. Angles follow GetRadian, which measures from the +y axis toward +x, so
 * direction vectors are built as (sin, cos).
 */
package com.valvirio.android_googleplay.lib;

import android.graphics.Matrix;

import java.util.Arrays;

public final class SLMath
{
	/**
	 * Bit flags from the core LineCross: an S bit means the parameter is at most 1 and an E bit
	 * means it is at least 0, so both bits of a line mean the crossing lies within that segment.
	 */
	public	static final int  CROSS_NONE	= 0; //交差なし
	public	static final int  CROSS_S1HIT	= (1 << 0); //一つ目のセグメントが交差
	public	static final int  CROSS_E1HIT	= (1 << 1); //一つ目の線が交差
	public	static final int  CROSS_S2HIT	= (1 << 4); //2つ目のセグメントが交差
	public	static final int  CROSS_E2HIT	= (1 << 5); //2つ目の線が交差

	public	static final int  CROSS_1HIT		= (CROSS_S1HIT|CROSS_E1HIT); //１つ目のセグメントが交差
	public	static final int  CROSS_2HIT		= (CROSS_S2HIT|CROSS_E2HIT); //２つめのセグメントが交差
	public	static final int  CROSS_ALL_HIT		= (CROSS_1HIT | CROSS_2HIT);	//すべて交差

	
	public final static float F_PI = 3.141592f;
	public final static float RAD_0 = 0.0f;
	public final static float RAD_90 = F_PI / 2f;
	public final static float RAD_180 = F_PI;
	public final static float RAD_270 = 4.712388f;
	public final static float RAD_360 = 2f * F_PI;
	
	
	public final static float Abs(float d){return Math.abs(d);}
	public final static int Abs(int i){return Math.abs(i);}
	

	public static float CosDeg(float degree)
	{
		return CosRad(F_PI*degree/180.0f);
	}

	
	public static float CosRad(float radian)
	{
		return (float)Math.cos(radian);
	}

	
	public static float Dist(SLVec2 vector)
	{
		return (float)Math.sqrt(Dot(vector,vector));
	}

	
	public static float Dist(SLVec2 point1, SLVec2 point2)
	{
		SLVec2 vec = SLVec2.Sub(point2, point1);
		return (float)Math.sqrt(Dot(vec,vec));
	}

	
	public static float Dot(SLVec2 vec1, SLVec2 vec2)
	{
		return(vec2.x * vec1.x + vec2.y * vec1.y);
	}
	
	
	public static float GetDegree(float x, float y)
	{
		return (GetRadian(x, y) * 180f / F_PI);  
	}
	
	
	/**
	 * Returns an angle in [0, 2π) measured from +y toward +x: (1,0) gives RAD_90, (0,-1) gives π,
	 * and (-1,1) gives atan(-1)+2π, i.e. 7π/4. (0,0) gives 0.
	 */
	public static float GetRadian(float x, float y)
	{
		float rad = 0;
		if(y == 0.0f){
			if(x == 0.0f){
				rad = RAD_0;
			} else if(x > 0.0f){
				rad = RAD_90;
			} else{
				rad = RAD_270;
			}
		} else {
			rad = (float)Math.atan(x / y);
			if(y < 0.0f){
				rad += F_PI;
			}
			if(rad < 0.0f){
				rad += F_PI * 2.0f;
			} else if(rad >= F_PI * 2.0f){
				rad -= F_PI * 2.0f;
			}
		}
		return rad;
	}


	/**
	 * Returns the corners of a size.x by size.y rectangle centred on the origin after mapping
	 * through mtx, in the order (-w,-h), (-w,+h), (+w,+h), (+w,-h) with half sizes w and h.
	 */
	public static SLVec2[] GetSquare(SLVec2 size,Matrix mtx)
	{
		int		i;
		float	w1,h1;
		float	buf[] = new float[4*2];
		SLVec2	ret[] = {new SLVec2(0,0),new SLVec2(0,0),new SLVec2(0,0),new SLVec2(0,0)};

		w1 = size.x/2.0f;
		h1 = size.y/2.0f;

		buf[0] = -w1;			buf[1] = -h1;
		buf[2] = -w1;			buf[3] = +h1;
		buf[4] = +w1;			buf[5] = +h1;
		buf[6] = +w1;			buf[7] = -h1;

		//実数点に変換
		mtx.mapPoints(buf);

		for(i=0;i<4;i++)
		{
			ret[i].set(buf[i*2],buf[i*2+1]);
		}

		return ret;
	}

	
	/**
	 * Cubic Hermite curve: progress 0 yields start and progress 1 yields end, since the
	 * coefficients of every other term sum to zero there.
	 */
	public static float Hermite(float start, float start_tangent,
									  float end, float end_tangent,
									  float progress)
	{
		float progress2 = progress * progress;
		float progress3 = progress2 * progress;
		return ((2.0f*start + start_tangent - 2.0f*end + end_tangent) * progress3) +
				((-3f*start - 2.0f*start_tangent + 3.0f*end - end_tangent) * progress2) +
				(start_tangent * progress) + (start);
	}

	
	public final static boolean IsZero(SLVec2 vector){return(vector.x == 0f && vector.y == 0f);}
	
	public final static boolean IsZero(SLVec3 vector){return(vector.x == 0f && vector.y == 0f && vector.z == 0f);}

	
	//返値…CROSS_* の交差フラグ
	//cross_vec = 交点（平行でない場合に設定）
	public static int LineCross(float x0,float y0,float dx0,float dy0,
							    float x2,float y2,float dx1,float dy1,
							    SLVec2 cross_vec)
{
	// Solves p0 + t0*d0 = p2 + t1*d1. Example: d0=(2,0) from (0,0) and d1=(0,2) from (1,-1) give
	// det -4, t0 = t1 = 0.5 and crossing (1,0).
	int		ret = 0;
	float	det, t0, t1, dx, dy;
	
	/*	外積の成分 */
	det =  dx1 * dy0 - dx0 * dy1;
	
	/*	平行 */
	if (det == 0.0f)
	{
		// Parallel or collinear lines return no flags and leave cross_vec untouched.
		ret = CROSS_NONE;
	}
	else
	{
		dx = x2 - x0;
		dy = y2 - y0;

		/*	0.0 <= t0 <= 1.0 で交差 */
		t0 = (dx1 * dy - dy1 * dx) / det;
		t1 = (dx0 * dy - dy0 * dx) / det;

		/*	交差フラグ */
		if(t0 <= 1f){ret |= CROSS_S1HIT;}
		if(t0 >= 0f){ret |= CROSS_E1HIT;}
		if(t1 <= 1f){ret |= CROSS_S2HIT;}
		if(t1 >= 0f){ret |= CROSS_E2HIT;}

		if(cross_vec != null)
		{
			cross_vec.x = dx0 * t0 + x0;
			cross_vec.y = dy0 * t0 + y0;
		}
    }

	return ret;
}
	

	//直線の交差判定
	public static boolean LineCross(SLVec2 p0,SLVec2 p1,SLVec2 p2,float check_rad,SLVec2 cross_vec)
	{
		//式を組み立てる
		float	dx = p1.x - p0.x;
		float	dy = p1.y - p0.y;

		// The length only scales t1, so the hit test does not depend on it; a zero-length segment
		// makes det zero and returns false.
		float	dist = (Abs(dx) + Abs(dy)) / 2f;	//適当に長さを割り振る
		float	dx1 = SLMath.SinRad(check_rad) * dist;
		float	dy1 = SLMath.CosRad(check_rad) * dist;
		
		int	hit = LineCross(p0.x,p0.y,dx,dy,p2.x,p2.y,dx1,dy1,cross_vec);

		// True when the crossing lies within p0-p1 and ahead of p2 along check_rad, with the ray
		// unbounded forward.
		if((hit & CROSS_1HIT) == CROSS_1HIT && (hit & CROSS_E2HIT) != 0)
		{
			return true;
		}

		return false;
	}

	
	public static boolean LineCross(SLVec2 p1,SLVec2 p2,SLVec2 p3,SLVec2 p4,SLVec2 cross_vec)
	{
		//式を組み立てる
		float	dx = p2.x - p1.x;
		float	dy = p2.y - p1.y;
		float	dx1 = p4.x - p3.x;
		float	dy1 = p4.y - p3.y;

		int	hit = LineCross(p1.x,p1.y,dx,dy,p3.x,p3.y,dx1,dy1,cross_vec);

		// Segment-segment test: all four bits mean both parameters lie in [0,1], endpoints
		// included.
		if(hit == CROSS_ALL_HIT){return true;}

		return false;
	}

	
	///////////////////////////////////////////////////////////////////
	//
	//p1 , p2 = 線分の端点
	//pc = 円の中心
	//radius = 円の半径
	//ret_circle_p = 接点
	//
	//ret = result		TRUE = 交差 , FALSE = 非交差
	//
	///////////////////////////////////////////////////////////////////
	public static boolean LineHitCircle(SLVec2 p1,SLVec2 p2,SLVec2 pc,float radius,SLVec2 ret_circle_p)
	{
		boolean	result = false;

		float	dot;//パラメータ
		float	len;//線の長さ

		SLVec2 pe = SLVec2.Sub(p2, p1);
		// Projects the centre onto the segment: dot below 0 lies before p1, dot above the squared
		// length lies past p2, and anything else uses the perpendicular squared distance.
		// Comparisons are strict, so a tangent touch does not count.
		SLVec2 p1to = SLVec2.Sub(pc, p1);

		dot = SLMath.Dot(pe, p1to);
		if(dot < 0f)//p1より手前
		{
			if(SLMath.Dist(SLVec2.Sub(p1,pc)) < radius){result = true;}
		}
		else
		{
			len = SLMath.Dot(pe, pe);
			if(dot > len)//p2より先
			{
				if((float)Math.pow(SLMath.Dist(SLVec2.Sub(p2,pc)),2) < (float)Math.pow(radius,2)){result = true;}
			}
			else
			{
				if(SLMath.Dot(p1to, p1to) - dot / len * dot < (float)Math.pow(radius,2)){result = true;}
			}
		}

		if(result == true && ret_circle_p != null)
		{
			len = SLMath.Dist(pe);
			SLVec2	v0 = new SLVec2();
			SLVec2	v1 = new SLVec2();
			// The contact point is found by crossing the segment with a chord through the centre,
			// perpendicular to it and 4*radius long. Example: p1=(0,0), p2=(10,0), pc=(5,1), r=2
			// gives chord (5,-3)-(5,5) and contact (5,0).
			float	checkRad = SLMath.GetRadian(pe.x,pe.y) + SLMath.RAD_90;
			float	sizeLen = radius * 2f;
			float	vx,vy;

			vx = SLMath.SinRad(checkRad) * sizeLen;
			vy = SLMath.CosRad(checkRad) * sizeLen;

			v0.x = pc.x + vx;
			v0.y = pc.y + vy;
			v1.x = pc.x - vx;
			v1.y = pc.y - vy;

			SLVec2	dist = new SLVec2();
			
			if(LineCross(p1,p2,v0,v1,dist) == true)
			{
				ret_circle_p.set(dist);
			}
			else
			{
				// With no perpendicular crossing, the endpoint nearer the chord end v0 is used.
				if(SLMath.Dist(v0,p1) < SLMath.Dist(v0,p2)){ret_circle_p.set(p1);}
				else{ret_circle_p.set(p2);}
			}
		}
		
		return result;
	}

	
	public static int LineHitPolygon(SLVec2 p1,SLVec2 p2,SLVec2[] polygon,int len,SLVec2[] ret_polygon_p)
	{
		int i;
		int ret_cnt = 0;

		// Edges run i to i+1, wrapping from the last vertex to the first. Without an output array
		// the first hit returns 1; otherwise every crossing is stored, so the array needs room for
		// len points.
		for(i=0;i<len;i++)
		{
			int idx = i+1;
			if(idx >= len){idx -= len;}

			SLVec2 cp = null;
			
			if(ret_polygon_p != null){cp = new SLVec2();}
			if(LineCross(polygon[i],polygon[idx],p1,p2,cp) == true)
			{
				if(ret_polygon_p == null){return 1;}
				else
				{
					ret_polygon_p[ret_cnt] = new SLVec2(cp);
					ret_cnt++;
				}
			}
		}

		return ret_cnt;
	}

	
	public static final float Max(float f1,float f2){return Math.max(f1,f2);}
	
	
	public final static int Max(int i1,int i2){return Math.max(i1,i2);}

	
	public final static float Min(float f1,float f2){return Math.min(f1,f2);}

	
	public final static int Min(int i1,int i2){return Math.min(i1,i2);}

	
	//ポリゴンと円の当たり判定
	public static boolean PolygonHitCircle(SLVec2[] polygon,int len,SLVec2 pc,float radius,SLVec2 ret_p)
	{
		int	i;
		int	p1,p2;
		//交差しているか点をとる
		int[]	near_p = new int[len];
		Arrays.fill(near_p, -1);

		// A centre inside the polygon counts as a hit with ret_p set to the centre. Otherwise only
		// the edges flagged in near_p are tested against the circle, and the first hit's contact
		// point is returned.
		if(PolygonHitPoint(polygon,len,pc,near_p) == false)	//中にいる場合は関係なし
		{
			for(i=0;i<len;i++)
			{
				if(near_p[i] != -1)
				{
					p1 = i;
					p2 = near_p[p1];

					//矩形から直線を一つ取ってくる
					SLVec2 lp = new SLVec2(0f,0f);
					
					if(LineHitCircle(polygon[p1],polygon[p2],pc,radius,lp) == true)
					{
						if(ret_p != null){ret_p.set(lp);}
						return true;
					}
				}
			}

			return false;
		}

		if(ret_p != null){ret_p.set(pc);}
		return true;
	}

	
	
	
	/*------------------------------------------------------------------------
	 *
	 * 点とポリゴンの当たり判定
	 *
	 * 点が各辺の内側にあるかを判定し、外側になる辺の次の頂点番号を near_p に格納する
	 *
	 */	
	public static boolean PolygonHitPoint(SLVec2[] PointBuff,int len,SLVec2 check_p,int[] near_p)
	{
		SLVec2	a0 = new SLVec2(check_p);
		SLVec2	a1;
		SLVec2	b1;
		SLVec2	p = new SLVec2(0f,0f);
		int		i,j;
		boolean	result = true;
		// Each edge's probe angle is the edge angle minus 90°: for edge direction (dx,dy) the
		// probe runs along (-dy,dx).
		float[] check_rad = new float[len];
		
		for(i=0;i<len;i++)
		{
			j = i + 1;
			if(j >= len)
			{
				j = 0;
			}

			p.x = (PointBuff[j].x - PointBuff[i].x);
			p.y = (PointBuff[j].y - PointBuff[i].y);
			check_rad[i] = GetRadian(p.x, p.y);

			//90度余分に回す
			check_rad[i] -= SLMath.RAD_90;

			if(check_rad[i] < 0f)
			{
				check_rad[i] += SLMath.RAD_360;
			}
		}

		for(i=0;i<len;i++)
		{
			j = i + 1;	//根本の番号を格納
			if(j >= len)
			{
				j = 0;
			}
			
			a1 = PointBuff[j];
			b1 = PointBuff[i];

			//線の交差判定を行う
			if(LineCross(b1,a1,a0,check_rad[i],null) == false){
				//交差しない場合
				result = false;
				if(near_p != null)
				{
					near_p[i] = j;
				}
			}
		}

		return result;
	}
	

	public static boolean PolygonHitPolygon(SLVec2[] polygon1,int len1,SLVec2[] polygon2,int len2,SLVec2 ret_p)
	{
		int	ret = 0;//返値

		SLVec2[] cross_list = null;
		SLVec2 ret_pp[] = null;

		// Collecting crossings assumes each edge of polygon1 meets at most four edges of polygon2,
		// as with SquareHitSquare.
		if(ret_p != null)
		{
			ret_pp = new SLVec2[4];
			cross_list = new SLVec2[len1 * 4];
			for(int i=0;i<cross_list.length;i++){cross_list[i] = new SLVec2();}
		}
		
		// Bounding boxes start from vertex 0. The else-if is sound because a value below the
		// minimum cannot exceed the maximum.
		SLVec2	min1 = new SLVec2(polygon1[0]);
		SLVec2	min2 = new SLVec2(polygon2[0]);
		SLVec2	max1 = new SLVec2(polygon1[0]);
		SLVec2	max2 = new SLVec2(polygon2[0]);
		float	len;
		int		i;
		int		cnt = 0;

		for(i=0;i<len1;i++)
		{
			int	hit_ret = LineHitPolygon(polygon1[i],polygon1[(i+1)%len1],polygon2,len2,ret_pp);

			//一つが当たる場合
			if(hit_ret > 0)
			{
				if(ret_p == null){return true;}

				for(int j=0;j<hit_ret;j++)
				{
					cross_list[cnt+j].set(ret_pp[j]);
				}

				cnt += hit_ret;

				ret = 1;
			}

			//１ポリゴンのヒットサイズを求める
			if(min1.x > polygon1[i].x){min1.x = polygon1[i].x;}
			else if(max1.x < polygon1[i].x){max1.x = polygon1[i].x;}

			if(min1.y > polygon1[i].y){min1.y = polygon1[i].y;}
			else if(max1.y < polygon1[i].y){max1.y = polygon1[i].y;}
		}

		// The reported point is the average of all crossings; two crossings at (0,0) and (4,2)
		// give (2,1).
		if(ret > 0)
		{
			ret_p.set(0f,0f);
			
			for(i=0;i<cnt;i++)
			{
				ret_p.add(cross_list[i]);
			}
			
			ret_p.x /= cnt;
			ret_p.y /= cnt;

			return true;
		}

		//全角当たらなかった場合
		for(i=0;i<len2;i++)
		{
			//２ポリゴンのヒットサイズを求める
			if(min2.x > polygon2[i].x){min2.x = polygon2[i].x;}
			else if(max2.x < polygon2[i].x){max2.x = polygon2[i].x;}

			if(min2.y > polygon2[i].y){min2.y = polygon2[i].y;}
			else if(max2.y < polygon2[i].y){max2.y = polygon2[i].y;}
		}

		max1.sub(min1);
		max2.sub(min2);
		len = max1.x > max1.y ? max1.x : max1.y;
		float	len2_1 = max2.x > max2.y ? max2.x : max2.y;

		SLVec2[]	in_check;
		int		in_len;
		SLVec2	in_point;
		// With no edge crossings, one polygon can only hit the other by lying wholly inside it.
		// The polygon whose bounding box has the longer side is the container, with ties going to
		// polygon2, and vertex 0 of the other polygon is tested inside it.
		if(len > len2_1)//大きいほうのポリゴンに小さいほうの頂点が入っているか判定する
		{
			in_check = polygon1;
			in_len = len1;
			in_point = polygon2[0];
		}
		else
		{
			in_check = polygon2;
			in_len = len2;
			in_point = polygon1[0];
		}

		if(PolygonHitPoint(in_check,in_len,in_point,null) == true)
		{
			if(ret_p != null){ret_p.set(in_point);}
			return true;
		}

		return false;		
	}
	
	
	//設定値（max > min）
	public final static float Range(float f,float max,float min){return Math.min(max,Math.max(f,min));}
	
	
	public final static int Range(int i,int max,int min){return Math.min(max,Math.max(i,min));}

	
	public static float SinDeg(float deg)
	{
		return SinRad(F_PI*deg/180f);
	}
	
	
	public static float SinRad(float rad)
	{
		return(float)Math.sin(rad);
	}

	
	public static boolean SquareHitCircle(SLVec2[] square,SLVec2 p,float radius,SLVec2 ret_p)
	{
		return PolygonHitCircle(square,4,p,radius,ret_p);
	}

	
	public static boolean SquareHitPoint(SLVec2[] square,SLVec2 p)
	{
		return PolygonHitPoint(square,4,p,null);
	}

	
	public static boolean SquareHitSquare(SLVec2[] square1,SLVec2[] square2,SLVec2 ret_p)
	{
		return PolygonHitPolygon(square1,4,square2,4,ret_p);
	}
	

	public static boolean TriangleHitCircle(SLVec2[] triangle,SLVec2 p,float radius,SLVec2 ret_p)
	{
		return PolygonHitCircle(triangle,3,p,radius,ret_p);
	}
}
