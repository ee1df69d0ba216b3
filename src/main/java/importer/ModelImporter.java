/*
 * Reads a binary mesh dump into collision meshes that keep only triangle positions and normals.
 * load opens the named resource through the configured resource reader, hands the stream to
 * readModels and closes it even if reading throws. readModels walks the records with the
 * little-endian readers below. Every field has to be consumed in file order, including the ones
 * thrown away, or each later value would be read from the wrong offset.
 */
package importer;

import core.GameConfig;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import primitives.CollisionMesh;

public final class ModelImporter
{
	public final static CollisionMesh[] load(String name) throws IOException
	{
		// Names without the .msdumpb extension give null and open nothing.
		if(name.endsWith(".msdumpb"))
		{
			DataInputStream in = GameConfig.getResourceReader().openStream(name);
			try
			{
				return readModels(in);
			}
			finally
			{
				in.close();
			}
		}
		else
		{
			return null;
		}
	}

	public final static CollisionMesh[] readModels(DataInputStream in) throws IOException
	{
		CollisionMesh[] meshes = null;
		try
		{
			meshes = new CollisionMesh[readUnsignedShort(in)];
			for(int i = 0; i < meshes.length; i++)
			{
				readString(in);						//object name
				// The count is in triangles, each of three vertices with three floats, so 2
				// triangles give 18 floats.
				float[] pos = new float[(readUnsignedShort(in) * 3 * 3)];
				float[] nrm = new float[pos.length];
				int posi = 0;
				int nrmi = 0;
				for(int j = 0; j < pos.length; j += 3 * 3)
				{
					for(int k = 0; k < 3; k++)
					{
						// Values are fixed point scaled by 32767, so a stored 16383 reads back as
						// about 0.5.
						pos[posi++] = readInt32(in) / (float) 0x7FFF;
						pos[posi++] = readInt32(in) / (float) 0x7FFF;
						pos[posi++] = readInt32(in) / (float) 0x7FFF;

						nrm[nrmi++] = readInt32(in) / (float) 0x7FFF;
						nrm[nrmi++] = readInt32(in) / (float) 0x7FFF;
						nrm[nrmi++] = readInt32(in) / (float) 0x7FFF;

						// Texture coordinates and the four bytes after them are read only to stay
						// aligned with the next vertex.
						readInt32(in);						//Tu
						readInt32(in);						//Tv

						readSignedByte(in);
						readSignedByte(in);
						readSignedByte(in);
						readSignedByte(in);
					}
				}
				int texCount = readUnsignedShort(in);
				for(int j = 0; j < texCount; j++)
				{
					readString(in);					//texture name
				}
				//bounding box min and max, not used here
				readInt32(in);
				readInt32(in);
				readInt32(in);
				readInt32(in);
				readInt32(in);
				readInt32(in);
				meshes[i] = new CollisionMesh(pos, nrm);
			}
		}
		catch(EOFException e)
		{
			// A truncated stream is reported and the partial array is returned, with null for
			// meshes not reached.
			e.printStackTrace();
		}
		return meshes;
	}

	private static byte readSignedByte(DataInputStream in) throws IOException
	{
		return (byte)(in.readUnsignedByte() - 128);
	}
	private static int readUnsignedShort(DataInputStream in) throws IOException
	{
		// Low byte first: 0x34 then 0x12 give 0x1234.
		return in.readUnsignedByte() | (in.readUnsignedByte() << 8);
	}

	private static long readInt32(DataInputStream in) throws IOException
	{
		long result = 0;
		for(int i = 0; i < 0x04; i++)
		{
			result |= in.readUnsignedByte() << (8 * i);
		}
		return result;
	}

	private static String readString(DataInputStream in) throws IOException
	{
		StringBuffer name = new StringBuffer();
		int c;
		do
		{
			// The terminating zero is appended too, so the returned text ends with that character.
			c = in.readUnsignedByte();
			name.append((char)c);
		}
		while(c != 0x00);
		return name.toString();
	}

}
