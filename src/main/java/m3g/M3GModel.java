/*
 * Turns float triangle data into an M3G mesh and draws it with a transform made of separate
 * position, rotation, translation, scaling and dequantization parts. The constructor packs
 * positions into 16-bit values relative to the bounding box and normals and texture coordinates
 * into shorts. It also records the scale and center that undo the position packing. Setters change
 * single parts, and render composes them afresh on each call; translate also moves a bounding
 * sphere derived from the box.
 */
package m3g;

import core.GameConfig;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

import midatro.Model;
import math.Vector3;
import primitives.BoundingBox;
import primitives.BoundingSphere;

public final class M3GModel implements Model
{
	private Mesh mesh;
	private Transform scaling;
	private Transform rotation;
	private Transform translation;
	/**
	 * Holds only the translation written by translate; its other elements stay identity.
	 */
	private Transform position;
	/**
	 * Undoes the position quantization and does not change after construction.
	 */
	private Transform dequantize;
	private BoundingSphere boundingSphere;
	private BoundingBox bounds;

	/**
	 * Box midpoint and per-step size of the quantized positions, filled in by buildVertexBuffer.
	 */
	private float centerX;
	private float centerY;
	private float centerZ;
	private float scaleX;
	private float scaleY;
	private float scaleZ;

	/**
	 * textureIndex of -1 means untextured; any other value uses one texture shared across models
	 * through GameConfig user data.
	 */
	public M3GModel(String name, int textureIndex, float[] pos, float[] nrml, float[] uvs, byte[] vertexBytes, int[] idx, BoundingBox bb)
	{
		// The mesh's single appearance holds this one polygon mode, so setShading changes it in
		// place.
		PolygonMode pm = new PolygonMode();
		pm.setCulling(PolygonMode.CULL_BACK);
		pm.setShading(PolygonMode.SHADE_FLAT);
		pm.setPerspectiveCorrectionEnable(false);
		pm.setLocalCameraLightingEnable(false);
		pm.setTwoSidedLightingEnable(false);
		pm.setWinding(PolygonMode.WINDING_CCW);
		Appearance ap = new Appearance();
		ap.setPolygonMode(pm);
		if(textureIndex != -1)
		{
			// The first textured model loads the texture and stores it, and later models reuse
			// that same object.
			Texture2D texture = (Texture2D)GameConfig.getUserData();
			if(texture == null)
			{
				String com = "combotexture.jpg";
				System.out.println("Loading texture: " + com);
				try
				{
					texture = new Texture2D(GameConfig.getTextureLoader().createTexture(GameConfig.getDataPath() + "m3g/" + com));
				}
				catch(Exception e)
				{
					// Dropping the last three characters keeps the dot, so combotexture.jpg
					// becomes combotexture.png in the png folder. A failure in this second attempt
					// is not caught and leaves the constructor.
					System.out.println("Failed to load jpeg, trying " + com.substring(0, com.length() - 3) + "png");
					texture = new Texture2D(GameConfig.getTextureLoader().createTexture(GameConfig.getDataPath() + "m3g/png/" + com.substring(0, com.length() - 3) + "png"));
				}
				GameConfig.setUserData(texture);
			}
			ap.setTexture(0, texture);
		}
		bounds = bb;
		// buildVertexBuffer sets the scale and center fields, so it must run after bounds is
		// assigned and before the matrix below is built.
		mesh = new Mesh(buildVertexBuffer(pos, nrml, uvs, vertexBytes), buildIndexArray(idx), ap);
		Vector3 center = Vector3.dividedBy(Vector3.plus(bounds.min, bounds.max), 2.0f);
		// Half the box diagonal: min (0,0,0) and max (2,2,2) give center (1,1,1) and radius about
		// 1.73.
		float radius = Vector3.minus(bounds.min, center).length();
		boundingSphere = new BoundingSphere(center, radius);
		// Each model starts lit, with a colour-tracking material.
		setVertexColorTracking(true);
		rotation = new Transform();
		scaling = new Transform();
		translation = new Transform();
		position = new Transform();
		dequantize = new Transform();
		//maps the 16-bit quantized positions back to model space
		float[] matrixf =
		{
			scaleX, 0, 0, centerX,
			0, scaleY, 0, centerY,
			0, 0, scaleZ, centerZ,
			0, 0, 0, 1
		};
		dequantize.set(matrixf);
	}

	/**
	 * Each call installs a new material. Off sets none, which in M3G turns lighting off for the
	 * mesh.
	 */
	public final void setVertexColorTracking(boolean on)
	{
		Material m = new Material();
		if(on)
		{
			m.setVertexColorTrackingEnable(true);
		}
		else
		{
			m = null;
		}
		for(int i = 0; i < mesh.getSubmeshCount(); i++)
		{
			mesh.getAppearance(i).setMaterial(m);
		}
	}

	/**
	 * Like setVertexColorTracking, but the ambient colour is also a grey set by fade.
	 */
	public final void setColorTint(boolean on, float fade)
	{
		Material m = new Material();
		if(on)
		{
			m.setVertexColorTrackingEnable(true);
			// fade 1.0 gives 255 in each colour byte, a grey from black to white.
			m.setColor(Material.AMBIENT, 0xFF000000 | (int)(fade * 255) * 0x010101);
		}
		else
		{
			m = null;
		}
		for(int i = 0; i < mesh.getSubmeshCount(); i++)
		{
			mesh.getAppearance(i).setMaterial(m);
		}
	}

	/**
	 * 1 selects flat shading, and any other value selects smooth.
	 */
	public final void setShading(int shading)
	{
		if(shading == 1)
		{
			for(int x = 0; x < mesh.getSubmeshCount(); x++)
			{
				mesh.getAppearance(x).getPolygonMode().setShading(PolygonMode.SHADE_FLAT);
			}
		}
		else
		{
			for(int x = 0; x < mesh.getSubmeshCount(); x++)
			{
				mesh.getAppearance(x).getPolygonMode().setShading(PolygonMode.SHADE_SMOOTH);
			}
		}
	}

	/**
	 * Composition order: position, rotation, translation, scaling, then dequantization, so the
	 * quantized positions are scaled first.
	 */
	public final void render()
	{
		// A new matrix on each call, so the parts can change between frames without effects piling
		// up here.
		Transform matrix = new Transform(position);
		matrix.postMultiply(rotation);
		matrix.postMultiply(translation);
		matrix.postMultiply(scaling);
		matrix.postMultiply(dequantize);
		Graphics3D.getInstance().render(mesh, matrix);
	}

	/**
	 * Adds to the current rotation, with the angle in degrees as M3G's postRotate expects.
	 */
	public final void rotate(Vector3 axis, float angle)
	{
		rotation.postRotate(angle, axis.getXComp(), axis.getYComp(), axis.getZComp());
	}

	/**
	 * Multiplies into the current scale, so two calls with 2 give 4.
	 */
	public final void scale(float factor)
	{
		scaling.postScale(factor, factor, factor);
	}

	/**
	 * Discards any earlier rotation before applying this one.
	 */
	public final void setRotation(Vector3 axis, float angle)
	{
		rotation.setIdentity();
		rotation.postRotate(angle, axis.getXComp(), axis.getYComp(), axis.getZComp());
	}

	public final void setScale(float sx, float sy, float sz)
	{
		scaling.setIdentity();
		scaling.postScale(sx, sy, sz);
	}

	/**
	 * Replaces the translation in position with trans, moving the sphere center by the same
	 * delta. Elements 3, 7 and 11 hold the row-major translation.
	 */
	public final void translate(Vector3 trans)
	{
		float[] f = new float[16];
		position.get(f);
		// Removes the old translation and adds the new one, so moving from (1,0,0) to (3,0,0)
		// shifts the center by 2 along x.
		boundingSphere.getCenter().subtract(new Vector3(f[3], f[7], f[11]));
		boundingSphere.getCenter().add(trans);
		f[3] = trans.getXComp();
		f[7] = trans.getYComp();
		f[11] = trans.getZComp();
		position.set(f);
	}

	public final void setAlpha(float alpha)
	{
		mesh.setAlphaFactor(alpha);
	}

	private static TriangleStripArray buildIndexArray(int[] idx)
	{
		// One independent three-index strip per triangle, drawn from the index list.
		int[] strips = new int[idx.length / 3];
		// Each strip of three indices is one triangle, so six indices give lengths {3, 3}.
		for(int i = 0; i < strips.length; i++)
		{
			strips[i] = 3;
		}
		return new TriangleStripArray(idx, strips);
	}

	private VertexBuffer buildVertexBuffer(float[] pos, float[] nrml, float[] uvs, byte[] vertexBytes)
	{
		int vertexCount = pos.length / 3;
		VertexBuffer vb = new VertexBuffer();
		//Positions
		float minX = bounds.min.getXComp();
		float minY = bounds.min.getYComp();
		float minZ = bounds.min.getZComp();
		float maxX = bounds.max.getXComp();
		float maxY = bounds.max.getYComp();
		float maxZ = bounds.max.getZComp();
		// Dividing the extent by 65535 and measuring from the midpoint puts min and max at about
		// -32767.5 and 32767.5; a box 65.535 wide gives a step of 0.001.
		scaleX = (maxX - minX) / 0xFFFF;
		scaleY = (maxY - minY) / 0xFFFF;
		scaleZ = (maxZ - minZ) / 0xFFFF;
		centerX = (maxX + minX) * 0.5f;
		centerY = (maxY + minY) * 0.5f;
		centerZ = (maxZ + minZ) * 0.5f;
		short[] posi = new short[pos.length];
		for(int i = 0; i < pos.length; i += 3)
		{
			// The cast truncates toward zero, so the box ends land on -32767 and 32767.
			posi[i + 0] = (short)((pos[i + 0] - centerX) / scaleX);
			posi[i + 1] = (short)((pos[i + 1] - centerY) / scaleY);
			posi[i + 2] = (short)((pos[i + 2] - centerZ) / scaleZ);
		}
		// Two bytes per component, matching the short arrays.
		VertexArray vertexPositions = new VertexArray(vertexCount, 3, 2);
		vertexPositions.set(0, vertexCount, posi);
		// No scale or bias here, because dequantize restores model units at render time.
		vb.setPositions(vertexPositions, 1.0f, null);
		//Normals
		short[] nrmi = new short[nrml.length];
		for(int i = 0; i < nrml.length; i++)
		{
			// Unit normals become shorts: 1.0 gives 32767.
			nrmi[i] = (short)(nrml[i] * 0x7FFF);
		}
		VertexArray vertexNormals = new VertexArray(vertexCount, 3, 2);
		vertexNormals.set(0, vertexCount, nrmi);
		vb.setNormals(vertexNormals);
		//Texture UVs
		short[] uvi = new short[uvs.length];
		for(int i = 0; i < uvs.length; i++)
		{
			// Values are stored times 10000 and scaled back by 0.0001 below, so 0.25 travels as
			// 2500; anything above 3.2767 does not fit in a short.
			uvi[i] = (short)(uvs[i] * 10000.0f);
		}
		VertexArray texCoords = new VertexArray(vertexCount, 2, 2);
		texCoords.set(0, vertexCount, uvi);
		vb.setTexCoords(0, texCoords, 0.0001f, null);
		return vb;
	}
}
