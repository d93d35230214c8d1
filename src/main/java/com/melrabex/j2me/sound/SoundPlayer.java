/*
 * Holds one prefetched MMAPI Player per sound resource, indexed like the arrays given to the
 * constructor, and plays at most one at a time: playSound stops every player before starting the
 * requested one. enabled gates playback, and volume is applied to all players after loading and to
 * a replaced player in setSound. Every method catches and prints its own exceptions, so a resource
 * that fails to load leaves a null slot rather than failing construction.
 */
package com.melrabex.j2me.sound;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{
	/**
	 * A slot is null when loading failed or after removeSound.
	 */
	private Player players[];
	
	public boolean enabled;
	public int volume;
	
	/**
	 * res and type are parallel; a type array shorter than res makes the extra indices fail and
	 * stay null.
	 */
	public SoundPlayer(String res[], String type[])
	{
		enabled = true;
		volume = 100;
		loadAll(res, type);
	}

	private final void loadAll(String res[], String type[])
	{
		players = new Player[res.length];
		for(int i = 0; i < res.length; i++)
		{
			try
			{
				// Resolved through Object's class, so names need a leading slash; a relative name
				// would be looked up under java/lang.
				InputStream sound = (new Object()).getClass().getResourceAsStream(res[i]);
				players[i] = Manager.createPlayer(sound, type[i]);
				// Realizing and prefetching here moves each player to PREFETCHED before any
				// start() call.
				players[i].realize();
				players[i].prefetch();
			}
			catch(Exception e)
			{
				System.out.println("Exception:SoundPlayer:SoundPlayer(String[],String[]) : 'index' : "+i+" : "+e);
			}
		}
		setAllVolumes();
	}

	public final void setSound(int index, String s, String type)
	{
		try
		{
			InputStream sound = (new Object()).getClass().getResourceAsStream(s);
			// The old player is released before the new one is created, so if createPlayer then
			// fails the slot is left null.
			removeSound(index);
			players[index] = Manager.createPlayer(sound, type);
			players[index].realize();
			players[index].prefetch();
		}
		catch(Exception e)
		{
			System.out.println("Exception:SoundPlayer:setSound(int,String,String) : 'index' : "+index+" : "+e);
		}
		// Uses the current volume field; on a null slot the resulting exception is caught and
		// printed.
		setVolume(index, volume);
	}

	public final void playSound(int index)
	{
		try
		{
			if (index >= 0 && index<players.length)
			{
				// A sound that is already playing is not restarted. Example: with sound 2 playing,
				// playSound(5) stops 2 and starts 5, while playSound(2) does nothing.
				if(players[index].getState()!=Player.STARTED && enabled)
				{
					stopSounds();
					players[index].start();
				}
			}
			else System.out.println("Exception:SoundPlayer:playSound(int) : 'index' : "+index+" : "+"Sound Not Found");
		}
		catch(Exception e)
		{
			System.out.println("Exception:SoundPlayer:playSound(int) : 'index' : "+index+" : "+e);
		}
	}

	public final void setAllVolumes()
	{
		for(int i = 0; i < players.length; i++)
		{
			try
			{
				if(players[i] != null)
				{
					// If a player offers no VolumeControl, the null result throws inside this
					// per-player try, so the remaining players are still set.
					VolumeControl volume_control =(VolumeControl)((Controllable)players[i]).getControl("VolumeControl");
					volume_control.setLevel(volume);
				}
			}
			catch(Exception e)
			{
				System.out.println("Exception:SoundPlayer:setAllVolumes(int) : "+e);
			}
		}
	}

	public final void setVolume(int index, int vol)
	{
		try
		{
			if (index >= 0 && index<players.length)
			{
				// Sets only this player's level; the volume field is unchanged, so setAllVolumes
				// later restores the shared level.
				VolumeControl volume_control = (VolumeControl) ((Controllable)players[index]).getControl("VolumeControl");
				volume_control.setLevel(vol);
			}
			else System.out.println("Exception:SoundPlayer:setVolume(int,int) : 'index' : "+index+" : "+"Sound Not Found");
		}
		catch(Exception e)
		{
			System.out.println("Exception:SoundPlayer:setVolume(int,int) : "+e);
		}
	}

	public final void stop(int index)
	{
		try
		{
			if (index >= 0 && index<players.length)
				players[index].stop();
			else System.out.println("Exception:SoundPlayer:stop(int) : 'index' : "+index+" : "+"Sound Not Found");
		}
		catch(Exception e)
		{
			System.out.println("Exception:SoundPlayer:stop(int) : 'index' : "+index+" : "+e);
		}

	}

	public final void stopSounds()
	{
		try
		{
			// One try covers the whole loop, so an exception from one player leaves the later
			// players running.
			for(int i = 0; i < players.length; i++)
			{
				if(players[i] != null)
					players[i].stop();
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception:SoundPlayer:stopSounds() : "+e);
		}
	}

	public final void removeSound(int index)
	{
		try
		{
			if (index >= 0 && index<players.length)
			{
				if(players[index]!=null)
				{
					// The player is stopped, deallocated and closed before the slot is nulled, so
					// later calls skip it.
					players[index].stop();
					players[index].deallocate();
					players[index].close();
					players[index]=null;
				}
					
			}
			else System.out.println("Exception:SoundPlayer:removeSound(int) : 'index' : "+index+" : "+"Sound Not Found");
		}
		catch(Exception e)
		{
			System.out.println("Exception:SoundPlayer:removeSound(int) : 'index' : "+index+" : "+e);
		}

	}

}
