/*
 * Checks the stepping rules of each text level on small lists built from the sketch's inner
 * classes, with no window: SU3 moves on a seven-slot hexagon, SU2 stays within fixed bounds and U1
 * wraps around. A refused Absorb must leave the index unchanged, and each accepted step or Emit
 * must be undone by the opposite boson.
 */
package symmetries;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import symmetries.Symmetries.SU3Direction;

/**
 * The stepping rules of the three text levels, on lists built with the program's own classes.
 */
public class SymmetryRulesTest {
	
	Symmetries Sketch = new Symmetries();
	
	Symmetries.SU3_Text Words(int count) {
		List<String> all = new ArrayList<String>();
		for (int i=0;i<count;i++) {
			all.add("w" + i);
		}
		return Sketch.new SU3_Text(all);
	}
	
	Symmetries.SU2_Text Lists(int count) {
		List<Symmetries.SU3_Text> all = new ArrayList<Symmetries.SU3_Text>();
		for (int i=0;i<count;i++) {
			all.add(Words(1));
		}
		return Sketch.new SU2_Text(all);
	}
	
	Symmetries.Boson Bos(SU3Direction su3, int su2, int u1) {
		return Sketch.new Boson(su3, su2, u1);
	}
	
	/**
	 * Opposite directions are three apart in the enum.
	 */
	SU3Direction Opposite(SU3Direction dir) {
		// Ordinal 1 maps to 4 and 4 back to 1.
		return SU3Direction.values()[(dir.ordinal() + 3) % 6];
	}
	
	@Test
	public void su3StepsOnTheHexagon() {
		Symmetries.SU3_Text Full = Words(7);
		int Accepted = 0;
		for (int slot=0;slot<7;slot++) {
			for (int d=0;d<6;d++) {
				SU3Direction dir = SU3Direction.values()[d];
				Full.curVal = slot;
				if (Full.Absorb(Bos(dir, 0, 0))) {
					Accepted++;
					assertNotEquals(slot, Full.curVal);
					assertTrue(Full.Absorb(Bos(Opposite(dir), 0, 0)));
				}
				// Checked whether or not the step was taken: a refused step must not move the
				// index, and an accepted one must be undone by its opposite.
				assertEquals(slot, Full.curVal);
			}
			assertFalse(Full.Absorb(Bos(SU3Direction.NoMove, 0, 0)));
		}
		// Slot 2 is the centre with six neighbours, the six others have three each.
		assertEquals(24, Accepted);
		
		// With only three words, slot 0 has no LeftDown neighbour, so the step is refused.
		Symmetries.SU3_Text Three = Words(3);
		Three.curVal = 0;
		assertFalse(Three.Absorb(Bos(SU3Direction.LeftDown, 0, 0)));
		assertEquals(0, Three.curVal);
		
		// Emit moves the list and hands on the step that brings it back.
		Symmetries.Boson Out = Three.Emit();
		assertNotEquals(0, Three.curVal);
		assertTrue(Three.Absorb(Out));
		assertEquals(0, Three.curVal);
	}
	
	@Test
	public void su2StaysWithinItsBounds() {
		Symmetries.SU2_Text Group = Lists(3);
		Group.SU2Charge = 2;
		assertFalse(Group.Absorb(Bos(SU3Direction.NoMove, 1, 0)));
		assertEquals(2, Group.SU2Charge);
		// Emit(1) lowers the charge from 2 to 1 and returns the boson that raises it back.
		Symmetries.Boson Out = Group.Emit(1);
		assertEquals(1, Group.SU2Charge);
		assertTrue(Group.Absorb(Out));
		assertEquals(2, Group.SU2Charge);
		
		// Three lists allow charges 0 to 2, so -1 from 0 is refused just as +1 from 2 was.
		Group.SU2Charge = 0;
		assertFalse(Group.Absorb(Bos(SU3Direction.NoMove, -1, 0)));
		assertEquals(0, Group.SU2Charge);
	}
	
	@Test
	public void u1WrapsBothWaysAndOneOptionEmitsNull() {
		List<Symmetries.SU2_Text> Groups = new ArrayList<Symmetries.SU2_Text>();
		for (int i=0;i<3;i++) {
			Groups.add(Lists(1));
		}
		Symmetries.U1_Text Cell = Sketch.new U1_Text(Groups);
		// With three groups, -1 from 0 wraps to 2 and +1 from 2 wraps to 0.
		Cell.U1Charge = 0;
		assertTrue(Cell.Absorb(Bos(SU3Direction.NoMove, 0, -1)));
		assertEquals(2, Cell.U1Charge);
		assertTrue(Cell.Absorb(Bos(SU3Direction.NoMove, 0, 1)));
		assertEquals(0, Cell.U1Charge);
		
		List<Symmetries.SU2_Text> One = new ArrayList<Symmetries.SU2_Text>();
		One.add(Lists(1));
		// One group holding a single one-word list leaves no level room to move, so Emit returns
		// null and a step at any level is refused.
		Symmetries.ChargedText Single = Sketch.new ChargedText(Sketch.new U1_Text(One), 0, 0);
		assertNull(Single.Emit());
		assertFalse(Single.Absorb(Bos(SU3Direction.NoMove, 0, 1)));
		assertFalse(Single.Absorb(Bos(SU3Direction.NoMove, 1, 0)));
		assertFalse(Single.Absorb(Bos(SU3Direction.Left, 0, 0)));
	}
}
