/*
 * Drives one animated sprite on top of SpriteAnimator. The constructors pick an animation kind
 * through setAnimation and then set the position. tick then steps and moves the sprite each frame
 * according to that kind, and paintActor draws it. The kind stored in animState is the state that
 * setAnimation, tick and getKind share. For kinds 0–3 and 8, a finished sequence while phase is 1
 * sets GameScreen.ammo to -1, and kind 19 switches to kind 12 once its sequence is done.
 */
import com.draverex.AnimationData;
import com.draverex.SpriteAnimator;

import javax.microedition.lcdui.Graphics;

public final class Actor extends SpriteAnimator
{	
	/**
	 * Shared by every actor and copied into frame at construction, so changing it later changes
	 * which existing actors paint with the flag set.
	 */
	public static int defaultFrame = 0;
	
	MenuScreen owner;
	int phase = 0;
	int timer = 0;
	/**
	 * Stays at its default 0 if the constructor passes a kind outside 0–22, because setAnimation
	 * ignores such values.
	 */
	int animState;	
	int yOffset;
	int frame;	
		
	
	/**
	 * Constructor - create actor
	 */
	Actor(AnimationData data, MenuScreen owner, int animState, int xPos, int yPos)
	{
		super(data);		
		this.owner = owner;
		this.frame = defaultFrame;		
		setAnimation(animState);
		setPosition(xPos, yPos);
		phase = 0;
		// The starting timer comes from MenuScreen.randomInRange(1, 10), so actors begin with
		// different counts.
		timer = MenuScreen.randomInRange(1, 10);		
	}
	
	Actor (AnimationData data, GameScreen screen, int animState, int xPos, int yPos )
	{
		super( data );
		// owner stays null for actors made with a GameScreen; the screen argument is not stored.
		this.frame = defaultFrame;		
		// Example: yPos 50 gives yOffset 280; the MenuScreen constructor leaves yOffset at 0.
		this.yOffset = yPos + 230;
		this.phase = 0;
		setAnimation( animState );
		setPosition( xPos, yPos );
		timer = MenuScreen.randomInRange(1,10);
	}	
	
	/**
	 * The kind of actor, the animState that setAnimation last stored.
	 */
	protected final int getKind()
	{
		return animState;
	}

	/**
	 * Rendering method
	 */
	protected final void paintActor(Graphics g)
	{	
	   	//Clip to the full screen
		g.setClip(0, 0 ,240 , 320);
		// The last argument is true only when this actor's frame differs from defaultFrame at
		// paint time.
		paint( g , 0  , 0 , frame!=defaultFrame );		
	}
	
	protected final void tick()
	{	
		// Counts every call, whatever the kind; an unknown kind still increments the timer but
		// skips the switch, so the sprite neither advances nor moves.
		timer++;	
		switch (animState)
		{
			case 0 :
				advance(-1);
				translate(false, false);
				if(isDone() && phase == 1)
					GameScreen.ammo = -1;
			break;
			case 1 :
				advance(-1);
				translate(false, false);
				if(isDone() && phase == 1)
					GameScreen.ammo =-1;
			break;			
			case 2 :
				advance(-1);
				translate(false, false);
				if(isDone() && phase == 1)
					GameScreen.ammo=-1;	
			break;									
			case 3 :
				advance(-1);
				translate(false, false);
				if(isDone() && phase == 1)
					GameScreen.ammo=-1;	
			break;									
			case 4 :
				advance(-1);
				translate(false, false);
			break;
			case 5 :
				advance(0);
				translate(false, false);
			break;
			case 6 :
				advance(0);
				translate( false , false );
			break;
			case 7 :
				advance(0);
				translate(false, false);
			break;
			case 8	:
				advance(-1);
				translate( false, false );	
				if(isDone() && phase == 1)
					GameScreen.ammo = -1;	
			break;
			case 9 :
				advance(0);
				translate(false, false);
			break;
			case 10 :
				advance( 0 );
				translate( false , false );
			break;
			case 11 :
				advance( 0 );
				translate( false , false );
			break;
			case 12 :
				advance( 0 );
				translate( false , false );
			break;
			case 13 :
				advance( 0 );
				translate( false , false );
			break;
			case 14 :
				advance( 0 );
				translate( false , false );
			break;
			case 15 :
				advance( -1 );
				translate( false , false );
			break;
			case 16 :
				advance( -1 );
				translate( false , false );
			break;
			case 17 :
				advance( -1 );
				translate( false , false );
			break;
			case 18 :
				advance( -1 );
				translate( false , false );
			break;			
			case 19 :
				advance( -1 );
				translate( false , false );
				if(isDone())
				{
					// After this call animState is 12, so from the next tick the actor runs case
					// 12 with advance(0) instead of advance(-1).
					setAnimation(12);
				}
				
			break;
			case 20 :
				advance( -1 );
				translate( false , false );
			break;
			case 21 :
				advance( -1 );
				translate( false , false );
			break;
			case 22 :
				advance( 0 );
				translate( false , false );
			break;
		}
		
	}
	
	/**
	 * Each listed kind is stored in animState; values outside 0–22 change nothing.
	 */
	protected final void setAnimation(int animState)
	{		
		switch(animState)
		{		
			case 0 :
				this.animState = 0;
				playSequence(0);
			break;

			case 1 :
				this.animState = 1;
				playSequence(1);
			break;
			case 2 :
				this.animState = 2;
				playSequence(2);
			break;
			case 3 :
				this.animState = 3;
				playSequence(3);
			break;
			case 4 :
				this.animState =4;
				playSequence(4);
			break;
			case 5 :
				this.animState = 5;
				playSequence(5);
			break;
			case 6 :
				this.animState =6;
				playSequence(6);
			break;
			case 7 :
				this.animState= 7;
				playSequence(7);
			break;
			case 8 :
				this.animState = 8;
				playSequence(8);
			break;
			case 9 :
				this.animState = 9;
				playSequence( 9 );
			break;
			case 10 :
				this.animState = 10;
				playSequence( 10 );
			break;
			case 11 :
				this.animState = 11;
				playSequence( 11 );
			break;
			case 12 :
				this.animState = 12;
				playSequence( 12 );
			break;
			case 13 :
				this.animState = 13;
				playSequence( 13 );
			break;
			case 14 :
				this.animState = 14;
				playSequence( 14 );
			break;
			case 15 :
				this.animState = 15;
				playSequence( 15 );
			break;
			case 16 :
				this.animState = 16;
				playSequence( 16 );
			break;
			case 17 :
				// Kinds 17, 19 and 21 only store the kind and do not call playSequence, so isDone
				// in tick refers to whatever sequence the animator already holds.
				this.animState = 17;
			break;
			case 18 :
				this.animState = 18;
				playSequence( 18 );
			break;
			case 19 :
				this.animState = 19;
			break;
			case 20 :
				this.animState = 20;
				playSequence( 20 );
			break;
			case 21 :
				this.animState = 21;
			break;
			case 22 :
				this.animState = 22;
				playSequence(22);
			break;
		}
	}
	
}
