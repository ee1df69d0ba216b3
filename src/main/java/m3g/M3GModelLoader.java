/*
 * Reads the binary mesh dump into renderable M3GModel objects. load keeps the opened stream in a
 * field and calls readModels. readModels reads each mesh through the field-based readers and
 * closes the stream when it finishes or fails. Per mesh the file holds a name, a triangle count,
 * 36-byte vertex records, texture names and a six-value bounding box.
 */
package m3g;

import core.GameConfig;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import midatro.Model;
import midatro.ModelLoader;
import math.Vector3;
import primitives.BoundingBox;

public final class M3GModelLoader implements ModelLoader
{
	/**
	 * Set by load and left closed by readModels, so each load works on a freshly opened stream.
	 */
	private DataInputStream in;

	public final Model[] load(String filename) throws IOException
	{
		// Other extensions give null without opening anything.
		if(filename.endsWith(".msdumpb"))
		{
			in = GameConfig.getResourceReader().openStream(filename);
			return readModels();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Same format as the importer's reader, but UVs, joint bytes, index list and bounding box are
	 * kept. textureIndex stays -1 until any mesh lists a texture and then stays 0 for all later
	 * meshes.
	 */
	public final Model[] readModels() throws IOException
	{
		Model[] models = null;
		try
		{
			// If the stream ends early, the error is dropped and meshes not reached stay null; an
			// empty stream returns null.
			models = new Model[readUnsignedShort()];
			int textureIndex = -1;
			for(int i = 0; i < models.length; i++)
			{
				String objName = readString();
				float[] pos = new float[(readUnsignedShort() * 3 * 3)];
				float[] nrm = new float[pos.length];
				// Each vertex has two texture coordinates and four bytes, so one triangle gives 6
				// and 12 entries.
				float[] uv = new float[pos.length / 3 * 2];
				byte[] ji = new byte[pos.length / 3 * 4];
				int[] idx = new int[pos.length / 3];
				int posi = 0;
				int nrmi = 0;
				int uvi = 0;
				int jii = 0;
				for(int j = 0; j < pos.length; j += 3 * 3)
				{
					for(int k = 0; k < 3; k++)
					{
						pos[posi++] = readInt32() / (float) 0x7FFF;
						pos[posi++] = readInt32() / (float) 0x7FFF;
						pos[posi++] = readInt32() / (float) 0x7FFF;

						nrm[nrmi++] = readInt32() / (float) 0x7FFF;
						nrm[nrmi++] = readInt32() / (float) 0x7FFF;
						nrm[nrmi++] = readInt32() / (float) 0x7FFF;

						uv[uvi++] = readInt32() / (float) 0x7FFF;				//Tu
						// V is flipped, so a stored 0.25 becomes 0.75.
						uv[uvi++] = 1 - (readInt32() / (float) 0x7FFF);		//Tv

						ji[jii++] = readSignedByte();
						ji[jii++] = readSignedByte();
						ji[jii++] = readSignedByte();
						ji[jii++] = readSignedByte();

						// Indices just number the vertices in order, because j / 3 is the
						// triangle's first vertex; the second triangle uses 3, 4 and 5.
						idx[j / 3 + k] = j / 3 + k;
					}
				}
				int texCount = readUnsignedShort();
				for(int j = 0; j < texCount; j++)
				{
					readString();		//texture name
					textureIndex = 0;
				}
				BoundingBox bb = new BoundingBox();
				// Box corners use the same 32767 fixed point as the positions.
				float minX = readInt32() / (float) 0x7FFF;
				float minY = readInt32() / (float) 0x7FFF;
				float minZ = readInt32() / (float) 0x7FFF;
				float maxX = readInt32() / (float) 0x7FFF;
				float maxY = readInt32() / (float) 0x7FFF;
				float maxZ = readInt32() / (float) 0x7FFF;
				bb.min = new Vector3(minX, minY, minZ);
				bb.max = new Vector3(maxX, maxY, maxZ);
				models[i] = new M3GModel(objName, textureIndex, pos, nrm, uv, ji, idx, bb);
			}
		}
		catch(EOFException e){}
		finally
		{
			in.close();
		}
		return models;
	}

	private byte readSignedByte() throws IOException
	{
		return (byte)(in.readUnsignedByte() - 128);
	}
	private int readUnsignedShort() throws IOException
	{
		// Low byte first.
		return in.readUnsignedByte() | (in.readUnsignedByte() << 8);
	}

	private long readInt32() throws IOException
	{
		long result = 0;
		for(int i = 0; i < 0x04; i++)
		{
			// Bytes are combined least significant first.
			result |= in.readUnsignedByte() << (8 * i);
		}
		return result;
	}

	/**
	 * Unlike the importer's reader, this one leaves the terminating zero out of the name.
	 */
	private String readString() throws IOException
	{
		StringBuffer buffer = new StringBuffer();
		int c;
		do
		{
			c = in.readUnsignedByte();
			if(c != 0x00)
			{
				buffer.append((char)c);
			}
		}
		while(c != 0x00);
		return buffer.toString();
	}
}
