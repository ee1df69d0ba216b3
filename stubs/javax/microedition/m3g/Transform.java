/*
 * Stand-in for the M3G API (JSR-184), which no registry serves. It is not a renderer: it keeps
 * what it is given so that the game runs, and draws no 3D.
 */
package javax.microedition.m3g;

public class Transform
{
	private float[] m = new float[16];

	public Transform()
	{
		setIdentity();
	}

	public Transform(Transform t)
	{
		set(t);
	}

	public void set(Transform t)
	{
		System.arraycopy(t.m, 0, m, 0, 16);
	}

	/**
	 * Row-major: elements 3, 7 and 11 hold the translation.
	 */
	public void set(float[] matrix)
	{
		System.arraycopy(matrix, 0, m, 0, 16);
	}

	public void get(float[] matrix)
	{
		System.arraycopy(m, 0, matrix, 0, 16);
	}

	public void setIdentity()
	{
		for(int i = 0; i < 16; i++)
		{
			m[i] = (i % 5 == 0) ? 1 : 0;
		}
	}

	/**
	 * this = this * t
	 */
	public void postMultiply(Transform t)
	{
		float[] r = new float[16];
		for(int row = 0; row < 4; row++)
		{
			for(int col = 0; col < 4; col++)
			{
				float sum = 0;
				for(int k = 0; k < 4; k++)
				{
					sum += m[row * 4 + k] * t.m[k * 4 + col];
				}
				r[row * 4 + col] = sum;
			}
		}
		m = r;
	}

	/**
	 * Rotation by angle degrees about the axis (ax, ay, az), multiplied on the right.
	 */
	public void postRotate(float angle, float ax, float ay, float az)
	{
		float len = (float)Math.sqrt(ax * ax + ay * ay + az * az);
		if(angle == 0 || len == 0)
		{
			return;
		}
		ax /= len;
		ay /= len;
		az /= len;
		double rad = Math.toRadians(angle);
		float c = (float)Math.cos(rad);
		float s = (float)Math.sin(rad);
		float t = 1 - c;
		Transform r = new Transform();
		r.set(new float[]
		{
			t * ax * ax + c, t * ax * ay - s * az, t * ax * az + s * ay, 0,
			t * ax * ay + s * az, t * ay * ay + c, t * ay * az - s * ax, 0,
			t * ax * az - s * ay, t * ay * az + s * ax, t * az * az + c, 0,
			0, 0, 0, 1
		});
		postMultiply(r);
	}

	public void postScale(float sx, float sy, float sz)
	{
		Transform s = new Transform();
		s.m[0] = sx;
		s.m[5] = sy;
		s.m[10] = sz;
		postMultiply(s);
	}
}
