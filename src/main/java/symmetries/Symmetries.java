/*
 * Runs a Processing sketch showing a 6×6 grid of word cells that trade random moves, plus a sound
 * player driven by the same kind of moves. Each cell, and the player, is a three-level tree of
 * lists: an outer list picked by a wrapping index, a middle list picked by a bounded index, and an
 * inner list stepped through a fixed seven-state move table. Moves travel as Boson objects: Emit
 * changes the emitter and returns the opposite move, which draw offers to other cells through
 * Absorb. The shared Fader counter sets cross-fade alpha, starts one exchange whenever it wraps to
 * 0, and times the sound moves.
 */
package symmetries;

import java.applet.Applet;
import java.applet.AudioClip;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import processing.core.PApplet;
import processing.core.PFont;

public class Symmetries extends PApplet {
  
	/**
	 * Six directions of the inner seven-state move table, plus NoMove for bosons that carry only a
	 * middle or outer step; no inner table has a NoMove case, so such a boson reaching the word
	 * level is refused.
	 */
	enum SU3Direction {LeftUp, Left, LeftDown, RightDown, Right, RightUp, NoMove};
	
	PFont BASEFONT = loadFont("LMMonoLt10-Regular-20.vlw");
	String FULL_TEXT_FILE = "/data/Representation_Text.txt";
	/**
	 * readInSound appends the outer, middle and inner digits plus ".wav" to this base, e.g.
	 * indices 1, 2, 4 give /data/SymmetriesSound124.wav.
	 */
	String SOUND_FILE_BASE = "/data/SymmetriesSound";
	/**
	 * Sound moves fire when Fader is 0, 73, 146 or 219, so within each 256-frame cycle the gaps
	 * are 73, 73, 73 and then 37 frames.
	 */
	int TEMPO = 73;
	/**
	 * One generator is shared by every cell, the sound player and draw, so all random choices come
	 * from one sequence.
	 */
	Random rGen = new Random();
	/**
	 * Shared by every cell's display and by draw; after the first increment it stays in 0 to 255.
	 * Starting at 1 means the first exchange waits until the counter wraps to 0.
	 */
	int Fader = 1;
	
	
	/**
	 * Carries one move: an inner-table direction, a middle-index step and an outer-index step.
	 * Emitters set only one part to a real move, and each Absorb checks the outer step, then the
	 * middle step, then the direction, so only the first level that takes a boson acts on it.
	 */
	public class Boson {
		SU3Direction SU3Charge;
		int SU2Charge;
		int U1Charge;
		
		public Boson(SU3Direction su3_charge, int su2_charge, int u1_charge) {
			SU3Charge = su3_charge;
			SU2Charge = su2_charge;
			U1Charge = u1_charge;
		}
		public SU3Direction getSU3Charge() {
			return SU3Charge;
		}
		public int getSU2Charge() {
			return SU2Charge;
		}
		public int getU1Charge() {
			return U1Charge;
		}
	}
	
	/**
	 * Holds one inner word list and the index of the shown word. Moves follow a fixed table over
	 * states 0 to 6; a target at or beyond the list size is refused, so shorter lists use only
	 * part of the table and a word at index 7 or above has no move.
	 */
	public class SU3_Text {
		
		HashMap<String, Integer> WordRet = new HashMap<String, Integer>();
		List<String> AllWords;
		int curVal;
		
		public SU3_Text(List<String> all_words) {
			AllWords = all_words;
			// An empty list makes nextInt throw here, so every '#' group in the text needs at
			// least one word.
			curVal = rGen.nextInt(AllWords.size());
		}
		
		public String GetText() {
			return AllWords.get(curVal);
		}
		
		/**
		 * Looks up the target state from the boson's direction and the current state. Each
		 * direction is the inverse of its opposite, e.g. LeftUp takes 2 to 6 and RightDown takes 6
		 * back to 2, which lets Emit return the opposite move and lets draw undo an emission.
		 */
		public boolean Absorb(Boson in_bos) {
			
			// 999 marks a refused move; it fails the size check below for any list under 1000
			// entries, and it is kept for NoMove and for any state with no case.
			int NexVal = 999;
			
			switch(in_bos.getSU3Charge()) {
				case LeftUp:
				    switch(curVal) {
				      case 0:
				      case 4:
				    	NexVal = curVal+1;
				        break;
				      case 1:
				      case 5:
				      case 6:
				    	NexVal = 999;
				        break;
				      case 2:
					    NexVal = curVal+4;
				        break;
				      case 3:
				        NexVal = curVal-1;
				        break;
				   }
				   break;
				case Left:
				    switch(curVal) {
				      case 0:
				    	NexVal = curVal+2;
				        break;
				      case 1:
				    	NexVal = curVal+5;
				        break;
				      case 2:
				    	NexVal = curVal+3;
				        break;
				      case 3:
				    	NexVal = curVal+1;
				        break;
				      case 4:
				      case 5:
				      case 6:
				    	NexVal = 999;
				        break;
				   }
				   break;
				case LeftDown:
				    switch(curVal) {
				      case 0:
				    	NexVal = curVal+3;
				        break;
				      case 1:
					    NexVal = curVal+1;
				        break;
				      case 2:
				    	NexVal = curVal+2;
				        break;
				      case 3:
				      case 4:
				      case 5:
				    	NexVal = 999;
				        break;
				      case 6:
				    	NexVal = curVal-1;
				        break;
				   }
				   break;
				case RightDown:
					switch(curVal) {
				      case 0:
				      case 3:
				      case 4:
					   NexVal = 999;
				       break;
				      case 1:
				      case 5:
					   NexVal = curVal-1;
				       break;
				      case 2:
					   NexVal = curVal+1;
				       break;
				      case 6:
					   NexVal = curVal-4;
				       break;
				   }
				   break;
				case Right:
					switch(curVal) {
				      case 0:
				      case 1:
				      case 3:
					   NexVal = 999;
				       break;
				      case 2:
					   NexVal = curVal-2;
				       break;
				      case 4:
					   NexVal = curVal-1;
				       break;
				      case 5:
					   NexVal = curVal-3;
				       break;
				      case 6:
					   NexVal = curVal-5;
				       break;
				   }
				   break;
				case RightUp:
					switch(curVal) {
				      case 0:
				      case 1:
				      case 6:
					    NexVal = 999;
				        break;
					  case 2:
						NexVal = curVal-1;
					    break;
					  case 3:
						NexVal = curVal-3;
					    break;
					  case 4:
						NexVal = curVal-2;
					    break;
					  case 5:
						NexVal = curVal+1;
					    break;
				   }
				   break;
				}
			
			// Only this branch changes the state, so a refused move leaves the word as it was.
			if (NexVal < AllWords.size()) {
				curVal = NexVal;
				return true;
			
			} else {
				return false;
			}
		}
		
		public int GetRep() {
			return AllWords.size();
		}
		
		/**
		 * Tries random directions on itself until one is accepted, then returns the opposite
		 * direction so the absorber moves the other way. Every refused try counts, and after 100
		 * refusals it returns null, which ChargedText passes on and draw answers by trying another
		 * emitter.
		 */
		public Boson Emit() {
			int SafetyCount = 0;
			while (SafetyCount < 100) {
				switch(rGen.nextInt(6)) {
					case 0:
						if (this.Absorb(new Boson(SU3Direction.LeftUp, 0, 0))) {
							return new Boson(SU3Direction.RightDown, 0, 0);
						}
						SafetyCount++;
						break;
					case 1:
						if (this.Absorb(new Boson(SU3Direction.Left, 0, 0))) {
							return new Boson(SU3Direction.Right, 0, 0);
						}
						SafetyCount++;
						break;
					case 2:
						if (this.Absorb(new Boson(SU3Direction.LeftDown, 0, 0))) {
							return new Boson(SU3Direction.RightUp, 0, 0);
						}
						SafetyCount++;
						break;
					case 3:
						if (this.Absorb(new Boson(SU3Direction.RightDown, 0, 0))) {
							return new Boson(SU3Direction.LeftUp, 0, 0);
						}
						SafetyCount++;
						break;
					case 4:
						if (this.Absorb(new Boson(SU3Direction.Right, 0, 0))) {
							return new Boson(SU3Direction.Left, 0, 0);
						}
						SafetyCount++;
						break;
					case 5:
						if (this.Absorb(new Boson(SU3Direction.RightUp, 0, 0))) {
							return new Boson(SU3Direction.LeftDown, 0, 0);
						}
						SafetyCount++;
						break;
				}
			}
			
			System.out.println("ERROR: Failed to produce valid SU(3) boson");
			return null;
		}
	}
	
	/**
	 * Middle level: a bounded index into a list of inner word lists. A boson with a nonzero middle
	 * step moves the index and is refused if it would leave 0 to size−1; any other boson is handed
	 * to the selected inner list.
	 */
	public class SU2_Text {
		
		List<SU3_Text> AllSU3;
		int SU2Charge = 0;
		
		public SU2_Text(List<SU3_Text> all_su3) {
			AllSU3 = all_su3;
			SU2Charge = rGen.nextInt(AllSU3.size());
		}
		
		public boolean Absorb(Boson in_bos) {
			if (in_bos.getSU2Charge() != 0) {
				// Example: with three inner lists at index 2, a step of +1 gives 3 and is refused,
				// while −1 gives 1 and is taken.
				if (SU2Charge + in_bos.getSU2Charge() >= 0 && SU2Charge + in_bos.getSU2Charge() < AllSU3.size()) {
					SU2Charge = SU2Charge + in_bos.getSU2Charge();
					return true;
				}
				else {
					return false;
				}
			}
			else {
				return AllSU3.get(SU2Charge).Absorb(in_bos);
			}
		}
		
		public String GetText() {
			return AllSU3.get(SU2Charge).GetText();
		}
		
		public int[] GetRep() {
			int[] ret = {AllSU3.size(), AllSU3.get(SU2Charge).GetRep()};
			return ret;
		}
		
		/**
		 * Selector 1 moves this level; any other value emits from the selected inner list.
		 * Selectors follow the positions in the outer GetRep: 0 outer, 1 middle, 2 inner.
		 */
		public Boson Emit(int sym_selector) {
			if (sym_selector == 1) {
				
				int Ladder = rGen.nextInt(2)*2 - 1;
				
				if (this.Absorb(new Boson(SU3Direction.NoMove, Ladder*-1, 0))) {
					return new Boson(SU3Direction.NoMove, Ladder*1, 0);
				}
				// When the list holds at least two entries, as ChargedText requires before
				// choosing this level, one of the two steps is always in range. Example: size 3,
				// index 0, Ladder +1: −1 is refused, +1 moves to 1, and a −1 boson is returned.
				this.Absorb(new Boson(SU3Direction.NoMove, Ladder*1, 0));
				return new Boson(SU3Direction.NoMove, Ladder*-1, 0);
			}
			else {
				return AllSU3.get(SU2Charge).Emit();
			}
		}
	}
	
	/**
	 * Outer level: a wrapping index into a list of middle levels. A nonzero outer step moves the
	 * index modulo the size when there is more than one entry; otherwise the boson goes down to
	 * the selected middle level, where an outer-only boson is refused.
	 */
	public class U1_Text {
		
		List<SU2_Text> AllSU2;
		int U1Charge = 0;
		
		public U1_Text(List<SU2_Text> all_su2) {
			AllSU2 = all_su2;
			U1Charge = rGen.nextInt(AllSU2.size());
		}
		
		public boolean Absorb(Boson in_bos) {
			if (in_bos.getU1Charge() != 0 && AllSU2.size() > 1) {
				// Example: size 3, index 0, step −1: (0−1)%3 is −1, and the next line makes it
				// (−1+3)%3 = 2.
				U1Charge = (U1Charge + in_bos.getU1Charge()) % AllSU2.size();
				U1Charge = (U1Charge + AllSU2.size()) % AllSU2.size(); // Java's % can give a negative remainder
				return true;
			}
			else {
				return AllSU2.get(U1Charge).Absorb(in_bos);
			}
		}
		
		public String GetText() {
			return AllSU2.get(U1Charge).GetText();
		}
		
		public int[] GetRep() {
			// Sizes of the outer list, the selected middle list and its selected inner list, in
			// the order ChargedText uses as selectors.
			int[] ret = {AllSU2.size(), AllSU2.get(U1Charge).GetRep()[0], AllSU2.get(U1Charge).GetRep()[1]};
			return ret;
		}
		
		public Boson Emit(int sym_selector) {
			if (sym_selector == 0) {
				int Ladder = rGen.nextInt(2)*2 - 1;
				// With more than one entry the wrapping move cannot be refused, so, unlike the
				// middle level, no second try is needed.
				this.Absorb(new Boson(SU3Direction.NoMove, 0, Ladder*-1));
				return new Boson(SU3Direction.NoMove, 0, Ladder*1);
			}
			else {
				return AllSU2.get(U1Charge).Emit(sym_selector);
			}
		}
	}
		

	/**
	 * One grid cell: its word tree, screen position and cross-fade state. prevText keeps the word
	 * shown before the last change so display can fade it out while the new word fades in.
	 */
	public class ChargedText {
		private int[] Coordinates = new int[2];
		String prevText = "";
		U1_Text AllText;
		boolean Transition;
		
		public ChargedText(U1_Text all_text, int x_coord, int y_coord) {
			
			Coordinates[0] = x_coord;
			Coordinates[1] = y_coord;
			AllText = all_text;
			Transition = true;
		}
		
		public boolean Absorb(Boson in_bos) {
			// Captured before the move so the old word is still available for the fade.
			prevText = AllText.GetText();
			boolean Success = AllText.Absorb(in_bos);
			if (Success) {
				Transition = true;
			}
			return Success;
		}
		
		/**
		 * Collects the levels whose list holds more than one entry, since a one-entry level cannot
		 * move, and emits at a random one of them. Example: sizes {1, 3, 5} give levels 1 and 2.
		 * When every size is one, null is returned.
		 */
		public Boson Emit() {
			prevText = AllText.GetText();
			int[] CurReps = AllText.GetRep();
			List<Integer> PosSym = new ArrayList<Integer>();
			for (int i=0;i<CurReps.length;i++) {
				if (CurReps[i] != 1) {
					PosSym.add(i);
				}
			}
			if (PosSym.size() != 0) {
				// Set before the emit result is known, so a null from the inner level still starts
				// a fade between two identical words.
				Transition = true;
				return AllText.Emit(PosSym.get(rGen.nextInt(PosSym.size())));
			}
			else {
				return null;
			}
			
		}
		
		public String GetText() {
			return AllText.GetText();
		}
		
		/**
		 * Draws the current word at alpha Fader over the previous word at 255−Fader. Exchanges
		 * happen only when Fader is 0, so each change gets a full 256-frame fade that ends when
		 * Fader reaches 255.
		 */
		public void display() {
			
			if (Transition) {
				fill(255, Fader);
				text(this.GetText(), Coordinates[0], Coordinates[1]);
				fill(255, 255-Fader);
				text(prevText, Coordinates[0], Coordinates[1]);
				
				if (Fader == 255) {
					Transition = false;
				}
			}
			else {
				fill(255, 255);
				text(this.GetText(), Coordinates[0], Coordinates[1]);
			}
		}
		
	}

	/**
	 * Same seven-state move table as SU3_Text, over audio clips instead of words; with the five
	 * clips loaded per list, moves to states 5 and 6 are refused.
	 */
	public class SU3_Sound {
		
		HashMap<String, Integer> WordRet = new HashMap<String, Integer>();
		List<AudioClip> AllSounds;
		int curVal;
		
		public SU3_Sound(List<AudioClip> all_sounds) {
			AllSounds = all_sounds;
			curVal = rGen.nextInt(AllSounds.size());
		}
		
		public void play() {
			AllSounds.get(curVal).play();
		}
		
		public boolean Absorb(Boson in_bos) {
			
			int NexVal = 999;
			
			switch(in_bos.getSU3Charge()) {
				case LeftUp:
				    switch(curVal) {
				      case 0:
				      case 4:
				    	NexVal = curVal+1;
				        break;
				      case 1:
				      case 5:
				      case 6:
				    	NexVal = 999;
				        break;
				      case 2:
					    NexVal = curVal+4;
				        break;
				      case 3:
				        NexVal = curVal-1;
				        break;
				   }
				   break;
				case Left:
				    switch(curVal) {
				      case 0:
				    	NexVal = curVal+2;
				        break;
				      case 1:
				    	NexVal = curVal+5;
				        break;
				      case 2:
				    	NexVal = curVal+3;
				        break;
				      case 3:
				    	NexVal = curVal+1;
				        break;
				      case 4:
				      case 5:
				      case 6:
				    	NexVal = 999;
				        break;
				   }
				   break;
				case LeftDown:
				    switch(curVal) {
				      case 0:
				    	NexVal = curVal+3;
				        break;
				      case 1:
					    NexVal = curVal+1;
				        break;
				      case 2:
				    	NexVal = curVal+2;
				        break;
				      case 3:
				      case 4:
				      case 5:
				    	NexVal = 999;
				        break;
				      case 6:
				    	NexVal = curVal-1;
				        break;
				   }
				   break;
				case RightDown:
					switch(curVal) {
				      case 0:
				      case 3:
				      case 4:
					   NexVal = 999;
				       break;
				      case 1:
				      case 5:
					   NexVal = curVal-1;
				       break;
				      case 2:
					   NexVal = curVal+1;
				       break;
				      case 6:
					   NexVal = curVal-4;
				       break;
				   }
				   break;
				case Right:
					switch(curVal) {
				      case 0:
				      case 1:
				      case 3:
					   NexVal = 999;
				       break;
				      case 2:
					   NexVal = curVal-2;
				       break;
				      case 4:
					   NexVal = curVal-1;
				       break;
				      case 5:
					   NexVal = curVal-3;
				       break;
				      case 6:
					   NexVal = curVal-5;
				       break;
				   }
				   break;
				case RightUp:
					switch(curVal) {
				      case 0:
				      case 1:
				      case 6:
					    NexVal = 999;
				        break;
					  case 2:
						NexVal = curVal-1;
					    break;
					  case 3:
						NexVal = curVal-3;
					    break;
					  case 4:
						NexVal = curVal-2;
					    break;
					  case 5:
						NexVal = curVal+1;
					    break;
				   }
				   break;
				}
			
			if (NexVal < AllSounds.size()) {
				curVal = NexVal;
				return true;
			
			} else {
				return false;
			}
		}
		
		public int GetRep() {
			return AllSounds.size();
		}
		
		public Boson Emit() {
			int SafetyCount = 0;
			while (SafetyCount < 100) {
				switch(rGen.nextInt(6)) {
					case 0:
						if (this.Absorb(new Boson(SU3Direction.LeftUp, 0, 0))) {
							return new Boson(SU3Direction.RightDown, 0, 0);
						}
						SafetyCount++;
						break;
					case 1:
						if (this.Absorb(new Boson(SU3Direction.Left, 0, 0))) {
							return new Boson(SU3Direction.Right, 0, 0);
						}
						SafetyCount++;
						break;
					case 2:
						if (this.Absorb(new Boson(SU3Direction.LeftDown, 0, 0))) {
							return new Boson(SU3Direction.RightUp, 0, 0);
						}
						SafetyCount++;
						break;
					case 3:
						if (this.Absorb(new Boson(SU3Direction.RightDown, 0, 0))) {
							return new Boson(SU3Direction.LeftUp, 0, 0);
						}
						SafetyCount++;
						break;
					case 4:
						if (this.Absorb(new Boson(SU3Direction.Right, 0, 0))) {
							return new Boson(SU3Direction.Left, 0, 0);
						}
						SafetyCount++;
						break;
					case 5:
						if (this.Absorb(new Boson(SU3Direction.RightUp, 0, 0))) {
							return new Boson(SU3Direction.LeftDown, 0, 0);
						}
						SafetyCount++;
						break;
				}
			}
			
			System.out.println("ERROR: Failed to produce valid SU(3) boson");
			return null;
		}
	}
	
	/**
	 * Middle level of the sound tree, with the same bounded moves and emit rule as SU2_Text; play
	 * sounds the clip selected below it.
	 */
	public class SU2_Sound {
		
		List<SU3_Sound> AllSU3;
		int SU2Charge = 0;
		
		public SU2_Sound(List<SU3_Sound> all_su3) {
			AllSU3 = all_su3;
			SU2Charge = rGen.nextInt(AllSU3.size());
		}
		
		public boolean Absorb(Boson in_bos) {
			if (in_bos.getSU2Charge() != 0) {
				if (SU2Charge + in_bos.getSU2Charge() >= 0 && SU2Charge + in_bos.getSU2Charge() < AllSU3.size()) {
					SU2Charge = SU2Charge + in_bos.getSU2Charge();
					return true;
				}
				else {
					return false;
				}
			}
			else {
				return AllSU3.get(SU2Charge).Absorb(in_bos);
			}
		}
		
		public void play() {
			AllSU3.get(SU2Charge).play();
		}
		
		public int[] GetRep() {
			int[] ret = {AllSU3.size(), AllSU3.get(SU2Charge).GetRep()};
			return ret;
		}
		
		public Boson Emit(int sym_selector) {
			if (sym_selector == 1) {
				
				int Ladder = rGen.nextInt(2)*2 - 1;
				
				if (this.Absorb(new Boson(SU3Direction.NoMove, Ladder*-1, 0))) {
					return new Boson(SU3Direction.NoMove, Ladder*1, 0);
				}
				this.Absorb(new Boson(SU3Direction.NoMove, Ladder*1, 0));
				return new Boson(SU3Direction.NoMove, Ladder*-1, 0);
			}
			else {
				return AllSU3.get(SU2Charge).Emit();
			}
		}
	}
	
	/**
	 * Outer level of the sound tree, wrapping like U1_Text; draw sends it random bosons and plays
	 * the selected clip whenever one is taken.
	 */
	public class U1_Sound {
		
		List<SU2_Sound> AllSU2;
		int U1Charge = 0;
		
		public U1_Sound(List<SU2_Sound> all_su2) {
			AllSU2 = all_su2;
			U1Charge = rGen.nextInt(AllSU2.size());
		}
		
		public boolean Absorb(Boson in_bos) {
			if (in_bos.getU1Charge() != 0 && AllSU2.size() > 1) {
				U1Charge = (U1Charge + in_bos.getU1Charge()) % AllSU2.size();
				U1Charge = (U1Charge + AllSU2.size()) % AllSU2.size(); // Java's % can give a negative remainder
				return true;
			}
			else {
				return AllSU2.get(U1Charge).Absorb(in_bos);
			}
		}
		
		public void play() {
			AllSU2.get(U1Charge).play();
		}
		
		public int[] GetRep() {
			int[] ret = {AllSU2.size(), AllSU2.get(U1Charge).GetRep()[0], AllSU2.get(U1Charge).GetRep()[1]};
			return ret;
		}
		
		public Boson Emit(int sym_selector) {
			if (sym_selector == 0) {
				int Ladder = rGen.nextInt(2)*2 - 1;
				this.Absorb(new Boson(SU3Direction.NoMove, 0, Ladder*-1));
				return new Boson(SU3Direction.NoMove, 0, Ladder*1);
			}
			else {
				return AllSU2.get(U1Charge).Emit(sym_selector);
			}
		}
	}
	
	/**
	 * Filled row by row by readInText; draw calls display on every entry, so the text must define
	 * all 36 cells.
	 */
	ChargedText[][] FullPoem = new ChargedText[6][6];
	/**
	 * Row and column of the emitter and of the current absorber candidate; draw compares them so a
	 * cell never absorbs its own boson.
	 */
	int emitChooser[] = new int[2];
	int absChooser[] = new int[2];
	Random frameRGen = new Random();
	/**
	 * Exchange state; draw resets all three after each exchange so the next one starts with no
	 * boson, no success and a fresh count.
	 */
	Boson curBos = null;
	boolean Absorbed = false;
	int SafetyCount = 0;
	U1_Sound SoundPlayer;
	
	
	
	/**
	 * Lines of words separated by '~' add to the current inner list, '#' closes it into the
	 * current middle list, '@' closes that into the outer list, and '%' builds a cell from the
	 * outer list at the next grid slot. Lines after the last '%' are not placed.
	 */
	public void readInText(String filename) {
		
		List<String> SU3Builder = new ArrayList<String>();
		List<SU3_Text> SU2Builder = new ArrayList<SU3_Text>();
		List<SU2_Text> U1Builder = new ArrayList<SU2_Text>();
		
		String CurrentLine;
		int RowInd = 0;
		int ColInd = 0;
		
		
		try (BufferedReader inputFile = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(filename)))) {
			while ((CurrentLine = inputFile.readLine()) != null) {
				
				// The row advances only when the line after a sixth cell is read, so the text may
				// hold at most 36 '%' lines.
				if (ColInd == 6) {
					RowInd++;
					ColInd = 0;
				}
				
				if (CurrentLine.equals("%")) {
					// Centres sit on an eighth-size grid offset by a sixteenth: with width 1024,
					// column 0 gives 128+64 = 192 and column 5 gives 768+64 = 832; with height
					// 800, row 0 is at 150. width and height must already be set, which setup
					// ensures by calling size first.
					FullPoem[RowInd][ColInd] = new ChargedText(new U1_Text(U1Builder), (ColInd+1)*width/8+width/16, (RowInd+1)*height/8+height/16);
					// A new list is made instead of clearing this one, because the constructor
					// keeps this list object and clearing it would empty the cell just built.
					U1Builder = new ArrayList<SU2_Text>();
					
					ColInd++;
				}
				else if (CurrentLine.equals("@")) {
					U1Builder.add(new SU2_Text(SU2Builder));
					SU2Builder = new ArrayList<SU3_Text>();
				}
				else if (CurrentLine.equals("#")) {
					SU2Builder.add(new SU3_Text(SU3Builder));
					SU3Builder = new ArrayList<String>();
			    }
				else {
					// split keeps inner empty strings, so '~~' adds an empty word, and an empty
					// line adds one empty word.
					String[] CurrentWords = CurrentLine.split("~");
					for (int wordInd=0;wordInd<CurrentWords.length;wordInd++) {
						SU3Builder.add(CurrentWords[wordInd]);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		
	}
	
	/**
	 * Builds a fixed 2×3×5 sound tree: two outer entries, each with three middle entries, each
	 * with five clips named by their three indices.
	 */
	public void readInSound(String basefilename) {
		
		List<SU2_Sound> U1Builder = new ArrayList<SU2_Sound>();
		
		for (int i=0; i<2; i++) {
			List<SU3_Sound> SU2Builder = new ArrayList<SU3_Sound>();
			for (int j=0; j<3; j++) {
				List<AudioClip> SU3Builder = new ArrayList<AudioClip>();
				for (int k=0; k<5; k++) {
					
					URL SoundPath = getClass().getResource(basefilename+Integer.toString(i)+Integer.toString(j)+Integer.toString(k)+".wav");
					SU3Builder.add(Applet.newAudioClip(SoundPath));
				}
				SU2Builder.add(new SU3_Sound(SU3Builder));
			}
			U1Builder.add(new SU2_Sound(SU2Builder));
		}
		
		SoundPlayer = new U1_Sound(U1Builder);
	}
	
	/**
	 * Order matters: size runs before readInText because cell positions use width and height, and
	 * the font and centre alignment are set before any text is drawn.
	 */
	public void setup() {
		size(1024, 800);
		textFont(BASEFONT);
		textAlign(CENTER, CENTER);
		readInText(FULL_TEXT_FILE);
		readInSound(SOUND_FILE_BASE);
		// At 45 frames per second, one 256-frame fade cycle, and so the gap between exchanges,
		// lasts about 5.7 seconds.
		frameRate(45);
		noCursor();
	}

	public void draw() {
		background(0);

		// A new exchange starts each time the fade cycle wraps around
		if (Fader == 0) {

			// Keeps picking random cells until one emits; a cell with no movable level, or whose
			// inner emit gave up, yields null and another cell is tried.
			while(curBos == null) {
				emitChooser[0] = rGen.nextInt(FullPoem.length);
				emitChooser[1] = rGen.nextInt(FullPoem.length);
				curBos = FullPoem[emitChooser[0]][emitChooser[1]].Emit();
			}
			while(!Absorbed && SafetyCount < 100) {
				absChooser[0] = rGen.nextInt(FullPoem.length);
				absChooser[1] = rGen.nextInt(FullPoem.length);
				// The emitter is skipped without using up one of the 100 tries.
				if ((absChooser[0] == emitChooser[0]) && (absChooser[1] == emitChooser[1])) {
					continue;
				}
				Absorbed = FullPoem[absChooser[0]][absChooser[1]].Absorb(curBos);
				SafetyCount++;
			}

			if (!Absorbed) {
				// No other cell took the boson; it is the inverse of the emitter's own move, so
				// absorbing it back restores the emitter's earlier selection.
				FullPoem[emitChooser[0]][emitChooser[1]].Absorb(curBos);
			}

			curBos = null;
			Absorbed = false;
			SafetyCount = 0;
		}

		for (int i=0;i<FullPoem.length;i++) {
			for (int j=0;j<FullPoem[0].length;j++) {
				FullPoem[i][j].display();
			}
		}

		
		// Wrapping 255 to 0 starts the next exchange at the top of the following frame.
		Fader = (Fader + 1) % 256;
		
		// Checked after the increment, so the frame that wraps Fader to 0 also moves the sound
		// tree, just before the next exchange.
		if (Fader % TEMPO == 0) {
			
			Boson SoundBoson = new Boson(SU3Direction.NoMove, 0, 0);
			
			switch(rGen.nextInt(3)) {
			
				case 0:
					switch(rGen.nextInt(6)) {
						case 0:
							SoundBoson = new Boson(SU3Direction.LeftUp, 0, 0);
							break;
						case 1:
							SoundBoson = new Boson(SU3Direction.Left, 0, 0);
							break;
						case 2:
							SoundBoson = new Boson(SU3Direction.LeftDown, 0, 0);
							break;
						case 3:
							SoundBoson = new Boson(SU3Direction.RightDown, 0, 0);
							break;
						case 4:
							SoundBoson = new Boson(SU3Direction.Right, 0, 0);
							break;
						case 5:
							SoundBoson = new Boson(SU3Direction.RightUp, 0, 0);
							break;
					}
					break;
				case 1:
					// 1 − 2·nextInt(2) gives +1 or −1 with equal chance.
					SoundBoson = new Boson(SU3Direction.NoMove, 1-rGen.nextInt(2)*2, 0);
					break;
				case 2:
					SoundBoson = new Boson(SU3Direction.NoMove, 0, 1-rGen.nextInt(2)*2);
					break;
			}
			
			// A refused move plays nothing, e.g. a middle step past either end of a three-entry
			// list stays silent.
			if (SoundPlayer.Absorb(SoundBoson)) {
				SoundPlayer.play();
			}
		}
	}


	
	public static void main(String[] args) {
		// Starts the sketch through Processing's launcher in full-screen presentation mode with
		// the stop button hidden.
		PApplet.main(new String[] { "--present", "--hide-stop", "symmetries.Symmetries" });
	}
}
