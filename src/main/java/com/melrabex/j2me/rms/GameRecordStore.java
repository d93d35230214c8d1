package com.melrabex.j2me.rms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps the saved game in one record of a RecordStore: the highest unlocked level, the sound
 * setting and the local score table of 5 rows, best first. load reads the record and release
 * writes it back. With no record yet, level is 0, sound is on and the table is empty.
 */
public final class GameRecordStore
{
	private String name;

	public int level;
	public boolean soundEnabled;
	public String names[];
	public int scores[];

	public GameRecordStore(String name)
	{
		this.name = name;
		soundEnabled = true;
		names = new String[5];
		scores = new int[5];
		for(int i = 0; i < names.length; i++)
			names[i] = "empty";
	}

	public final void load()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(name, true);
			try
			{
				if(store.getNumRecords() > 0)
				{
					// Record 1 is the one release adds first. The read order must match release's
					// write order field for field.
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
					level = in.readInt();
					soundEnabled = in.readBoolean();
					// Always reads 5 rows. A shorter record throws EOFException, which is caught
					// below, and keeps the fields read before it.
					for(int i = 0; i < names.length; i++)
					{
						names[i] = in.readUTF();
						scores[i] = in.readInt();
					}
				}
			}
			finally
			{
				store.closeRecordStore();
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception:GameRecordStore:load() : "+e);
		}
	}

	/**
	 * The table row a score would take, or -1 when it beats no row.
	 */
	public final int getScorePosition(int score)
	{
		for(int i = 0; i < scores.length; i++)
		{
			// Strictly greater, so a tie goes below the row it ties. A score equal to the last row
			// gives -1.
			if(score > scores[i])
				return i;
		}
		return -1;
	}

	/**
	 * Puts the name and score at position; the rows below move down one and the last drops out.
	 */
	public final void insertScore(int position, int score, String name)
	{
		// position must be 0 to 4. Copying from the bottom up moves each row before it is
		// overwritten.
		for(int i = scores.length - 1; i > position; i--)
		{
			names[i] = names[i - 1];
			scores[i] = scores[i - 1];
		}
		names[position] = name;
		scores[position] = score;
	}

	public final void release()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(level);
			out.writeBoolean(soundEnabled);
			for(int i = 0; i < names.length; i++)
			{
				// A null name makes writeUTF throw, and then nothing is stored.
				out.writeUTF(names[i]);
				out.writeInt(scores[i]);
			}
			byte data[] = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(name, true);
			try
			{
				// The first save adds the record, which becomes id 1. Later saves overwrite it.
				if(store.getNumRecords() > 0)
					store.setRecord(1, data, 0, data.length);
				else
					store.addRecord(data, 0, data.length);
			}
			finally
			{
				store.closeRecordStore();
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception:GameRecordStore:release() : "+e);
		}
	}
}
