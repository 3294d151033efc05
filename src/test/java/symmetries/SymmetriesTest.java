/*
 * Runs the real sketch in a window the way its main method would, lets it draw a few frames, then
 * freezes the animation so the tests can call draw() and drive the sound player by hand. All three
 * tests share the static Sketch, and nothing here resets it between them, so one test's changes
 * carry into the next.
 */
package symmetries;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;

/**
 * The three jobs on one real sketch, started as main starts it. Needs a display: run under Xvfb.
 */
public class SymmetriesTest {
	
	static Symmetries Sketch;
	static int FramesDrawn;
	
	@BeforeClass
	public static void startSketch() throws InterruptedException {
		Sketch = new Symmetries();
		PApplet.runSketch(new String[] { "--present", "--hide-stop", "symmetries.Symmetries" }, Sketch);
		// Polls every 50 ms for at most 200 rounds, about ten seconds; if five frames never arrive
		// the loop just ends and startsAndDraws reports it.
		for (int i=0;i<200 && Sketch.frameCount < 5;i++) {
			Thread.sleep(50);
		}
		FramesDrawn = Sketch.frameCount;
		
		// Stops the animation, then lets a frame in progress finish before the tests call draw().
		Sketch.noLoop();
		Thread.sleep(300);
	}
	
	@AfterClass
	public static void stopSketch() {
		Sketch.dispose();
		Sketch.frame.dispose();
	}
	
	@Test
	public void startsAndDraws() {
		assertTrue("draw() never ran after setup()", FramesDrawn >= 5);
		for (int i=0;i<6;i++) {
			for (int j=0;j<6;j++) {
				assertNotNull(Sketch.FullPoem[i][j]);
				assertFalse(Sketch.FullPoem[i][j].GetText().isEmpty());
			}
		}
		assertNotNull(Sketch.SoundPlayer);
	}
	
	/**
	 * Every level's index of a cell, so a change anywhere in it shows.
	 */
	static List<Integer> State(Symmetries.ChargedText cell) {
		List<Integer> ret = new ArrayList<Integer>();
		// The order is the U1 charge, then for each SU2 group its charge followed by its lists'
		// indices, so two snapshots compare element by element.
		ret.add(cell.AllText.U1Charge);
		for (Symmetries.SU2_Text su2 : cell.AllText.AllSU2) {
			ret.add(su2.SU2Charge);
			for (Symmetries.SU3_Text su3 : su2.AllSU3) {
				ret.add(su3.curVal);
			}
		}
		return ret;
	}
	
	@Test
	public void exchangeChangesEmitterAndAbsorberAndFades() {
		int Landed = 0;
		for (int call=0;call<10;call++) {
			List<List<Integer>> Before = new ArrayList<List<Integer>>();
			List<String> TextBefore = new ArrayList<String>();
			for (int c=0;c<36;c++) {
				// Cell c is row c/6 and column c%6, so c=13 is FullPoem[2][1]; the choosers are
				// turned back into this index below.
				Before.add(State(Sketch.FullPoem[c/6][c%6]));
				TextBefore.add(Sketch.FullPoem[c/6][c%6].GetText());
			}
			
			Sketch.Fader = 0;
			Sketch.draw();
			
			Set<Integer> Changed = new HashSet<Integer>();
			for (int c=0;c<36;c++) {
				if (!State(Sketch.FullPoem[c/6][c%6]).equals(Before.get(c))) {
					Changed.add(c);
				}
			}
			// A draw that changes no cell counts as a missed exchange; only one of the ten tries
			// has to land.
			if (Changed.isEmpty()) {
				continue;
			}
			Landed++;
			int Emitter = Sketch.emitChooser[0]*6 + Sketch.emitChooser[1];
			int Absorber = Sketch.absChooser[0]*6 + Sketch.absChooser[1];
			assertEquals(new HashSet<Integer>(List.of(Emitter, Absorber)), Changed);
			for (int c : Changed) {
				Symmetries.ChargedText cell = Sketch.FullPoem[c/6][c%6];
				assertTrue(cell.Transition);
				// prevText must keep the text the cell showed before the exchange.
				assertEquals(TextBefore.get(c), cell.prevText);
			}
			
			// The crossfade lasts the rest of the cycle and ends when Fader reaches 255.
			while (Sketch.Fader != 0) {
				Sketch.draw();
			}
			for (int c : Changed) {
				assertFalse(Sketch.FullPoem[c/6][c%6].Transition);
			}
		}
		assertTrue("no exchange landed", Landed > 0);
	}
	
	@Test
	public void soundPlayerStepsAndPlays() {
		// Reads the sound files again before SoundPlayer is fetched, so the checks below run on
		// the player built from SOUND_FILE_BASE.
		Sketch.readInSound(Sketch.SOUND_FILE_BASE);
		Symmetries.U1_Sound Player = Sketch.SoundPlayer;
		assertArrayEquals(new int[] {2, 3, 5}, Player.GetRep());
		
		// The U1 charge wraps: +1 from 1 gives 0 and -1 from 0 gives 1.
		Player.U1Charge = 1;
		assertTrue(Player.Absorb(Sketch.new Boson(Symmetries.SU3Direction.NoMove, 0, 1)));
		assertEquals(0, Player.U1Charge);
		assertTrue(Player.Absorb(Sketch.new Boson(Symmetries.SU3Direction.NoMove, 0, -1)));
		assertEquals(1, Player.U1Charge);
		Player.play();
		
		// Index 1 matches U1Charge 1, the group the player's Absorb reaches; 2 is its top charge,
		// so +1 is refused.
		Symmetries.SU2_Sound Sets = Player.AllSU2.get(1);
		Sets.SU2Charge = 2;
		assertFalse(Player.Absorb(Sketch.new Boson(Symmetries.SU3Direction.NoMove, 1, 0)));
		assertEquals(2, Sets.SU2Charge);
		assertTrue(Player.Absorb(Sketch.new Boson(Symmetries.SU3Direction.NoMove, -1, 0)));
		assertEquals(1, Sets.SU2Charge);
		Player.play();
		
		// Index 1 again matches SU2Charge 1; the steps from slots 4 and 1 are refused, while
		// RightDown from 1 lands on 0.
		Symmetries.SU3_Sound Clips = Sets.AllSU3.get(1);
		Clips.curVal = 4;
		assertFalse(Player.Absorb(Sketch.new Boson(Symmetries.SU3Direction.LeftUp, 0, 0)));
		assertEquals(4, Clips.curVal);
		Clips.curVal = 1;
		assertFalse(Player.Absorb(Sketch.new Boson(Symmetries.SU3Direction.Left, 0, 0)));
		assertEquals(1, Clips.curVal);
		assertTrue(Player.Absorb(Sketch.new Boson(Symmetries.SU3Direction.RightDown, 0, 0)));
		assertEquals(0, Clips.curVal);
		Player.play();
	}
}
