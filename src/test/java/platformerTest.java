/*
 * JUnit tests for the platformer sketch that run it without a window. Each test gets a fresh
 * sketch with an 800 by 600 Java2D renderer and runs setup() on it. The tests then copy key or
 * mouse values into the sketch's fields, call its event handlers, and advance draw() frames.
 * land() runs frames until the player stands on the floor, and shoot() winds the shot timer back
 * so a SHIFT press is accepted.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import processing.core.PApplet;
import processing.core.PGraphicsJava2D;

// Drives the sketch as PApplet does: setup() once, then events and draw() frames on a Java2D
// renderer. Needs a display (xvfb-run on a machine with no screen).
public class platformerTest {

	platformer sketch;

	@Before
	public void start() {
		// Each test builds a new sketch, so no map edits, scroll or bullets carry over from an
		// earlier test.
		sketch = new platformer();
		PGraphicsJava2D g = new PGraphicsJava2D();
		g.setParent(sketch);
		g.setPrimary(false);
		g.setSize(800, 600);
		sketch.g = g;
		// init() reads the screen size into these; a shown sketch has at least its window's.
		sketch.displayWidth = 800;
		sketch.displayHeight = 600;
		sketch.setup();
	}

	/**
	 * draw() runs between beginDraw() and endDraw(), so g.get() afterwards reads the finished
	 * frame.
	 */
	void frames(int count) {
		for (int i = 0; i < count; i++) {
			sketch.g.beginDraw();
			sketch.draw();
			sketch.g.endDraw();
		}
	}

	/**
	 * The handlers read key and keyCode from the sketch's fields, so these are set before each
	 * call.
	 */
	void press(int key, int keyCode) {
		sketch.key = (char) key;
		sketch.keyCode = keyCode;
		sketch.keyPressed();
	}

	void release(int key, int keyCode) {
		sketch.key = (char) key;
		sketch.keyCode = keyCode;
		sketch.keyReleased();
	}

	void click(int x, int y) {
		sketch.mouseX = x;
		sketch.mouseY = y;
		sketch.mousePressed();
	}

	void shoot() {
		sketch.lastTime -= 1000;    // past the 500 ms since setup() or the last shot
		press(PApplet.CODED, PApplet.SHIFT);
	}

	void land() {
		frames(100);
		assertTrue(sketch.player.GROUNDED);
	}

	@Test
	public void startDrawsBackgroundLevelAndPlayer() {
		assertEquals(800, sketch.back.width);
		assertEquals(600, sketch.back.height);
		// Tiles are indexed [column][row] at 40 px each, so tile [5][12] covers screen pixels 200
		// to 239 across and 480 to 519 down.
		assertTrue(sketch.grid.gridTiles[5][12] && sketch.grid.gridTiles[0][14]);
		frames(1);
		// Pixel (20, 580) lies in tile [0][14] and is drawn green; pixel (700, 300) has no tile
		// and stays white.
		assertEquals(sketch.color(0, 200, 0), sketch.g.get(20, 580));
		assertEquals(sketch.color(255), sketch.g.get(700, 300));
	}

	@Test
	public void gravityLandsPlayerOnFloor() {
		land();
		// The player's y plus 5, divided by 40, gives tile row 14. For example, a y of 565 gives
		// 570 / 40 = 14.
		assertEquals(14, (int) (sketch.player.y + 5) / 40);
		float y = sketch.player.y;
		frames(10);
		assertEquals(y, sketch.player.y, 0);
	}

	@Test
	public void arrowsScrollMapUntilWall() {
		land();
		press(PApplet.CODED, PApplet.RIGHT);
		frames(10);
		release(PApplet.CODED, PApplet.RIGHT);
		// Ten frames of RIGHT scroll the map by -40, which is 4 px a frame, while the player stays
		// at x 300.
		assertEquals(-40, sketch.grid.xScroll);
		assertTrue(sketch.player.facingRight);
		press(PApplet.CODED, PApplet.LEFT);
		frames(40);
		assertFalse(sketch.player.facingRight);
		assertEquals(56, sketch.grid.xScroll);    // the pillar at column 5 stops it
		assertEquals(300, sketch.player.x, 0);
	}

	@Test
	public void spaceOrControlJumpsOnlyFromGround() {
		land();
		float floor = sketch.player.y;
		press(' ', 0);
		frames(5);
		assertFalse(sketch.player.GROUNDED);
		assertTrue(sketch.player.y < floor - 20);
		assertTrue(sketch.player.VELOCITY > -7);    // held in the air: no second jump
		release(' ', 0);
		frames(100);
		assertTrue(sketch.player.GROUNDED);
		frames(5);
		assertTrue(sketch.player.GROUNDED);
		press(PApplet.CODED, PApplet.CONTROL);
		frames(1);
		assertFalse(sketch.player.GROUNDED);
		release(PApplet.CODED, PApplet.CONTROL);
		// Releasing CONTROL clears the same key slot that space sets, keys[0].
		assertEquals(0, sketch.keys[0]);
	}

	@Test
	public void shiftShootsInFacingDirectionUntilWall() {
		land();
		shoot();
		press(PApplet.CODED, PApplet.SHIFT);    // within 500 ms: refused
		frames(1);
		platformer.Bullet bullet = sketch.bullets[0];
		assertTrue(bullet.shot);
		// The bullet starts 4 px ahead of the player's x of 300: 304 when facing right, 296 when
		// facing left.
		assertEquals(304, bullet.x);
		assertEquals((int) sketch.player.y, bullet.y);
		for (int i = 1; i < sketch.bullets.length; i++)
			assertFalse(sketch.bullets[i].shot);
		press(PApplet.CODED, PApplet.LEFT);
		frames(1);
		release(PApplet.CODED, PApplet.LEFT);
		shoot();
		bullet = sketch.bullets[1];    // the refused press took no slot
		frames(1);
		assertEquals(296, bullet.x);
		frames(30);
		int stop = bullet.x;
		frames(10);
		assertEquals(stop, bullet.x);
		// The pillar's left edge is on screen at 200 (5 × 40) plus the scroll.
		assertTrue(stop > 200 + sketch.grid.xScroll);    // inside the pillar at column 5
	}

	@Test
	public void bulletLeavesMapStartWithoutFreezingGame() {
		land();
		press(PApplet.CODED, PApplet.LEFT);
		frames(40);
		release(PApplet.CODED, PApplet.LEFT);
		assertTrue(sketch.grid.xScroll > 0);
		press(' ', 0);
		// Stops once the player has risen to y 470 or higher, or after 20 frames.
		for (int i = 0; i < 20 && sketch.player.y > 470; i++)
			frames(1);    // above the pillar
		release(' ', 0);
		shoot();
		platformer.Bullet bullet = sketch.bullets[0];
		frames(100);
		assertTrue(bullet.x < 0);
	}

	@Test
	public void editorClickTogglesTileInMapSpace() {
		click(220, 500);
		assertTrue(sketch.grid.gridTiles[5][12]);    // not editing
		// Releasing E switches editMode between 1 and -1.
		release('e', 'E');
		assertEquals(1, sketch.editMode);
		frames(1);
		assertNotEquals(sketch.color(255), sketch.g.get(400, 300));    // grid line
		click(220, 500);
		assertFalse(sketch.grid.gridTiles[5][12]);
		press(PApplet.CODED, PApplet.RIGHT);
		frames(10);
		release(PApplet.CODED, PApplet.RIGHT);
		click(220, 500);
		// After scrolling by -40, the same click maps to column (220 + 40) / 40 = 6.
		assertTrue(sketch.grid.gridTiles[6][12]);
		release('E', 'E');
		assertEquals(-1, sketch.editMode);
		assertEquals(-1, sketch.grid.showLines);
		click(220, 500);
		assertTrue(sketch.grid.gridTiles[6][12]);
	}

	@Test
	public void fallingOutOfLevelRestartsIt() {
		land();
		release('e', 'E');
		// With no scroll, (300, 580) falls in column 7, row 14, the floor tile under the player.
		click(300, 580);
		assertFalse(sketch.grid.gridTiles[7][14]);
		platformer.Player fallen = sketch.player;
		// Runs at most 200 frames, and stops as soon as the sketch has replaced its player.
		for (int i = 0; i < 200 && sketch.player == fallen; i++)
			frames(1);
		assertNotSame(fallen, sketch.player);
		assertTrue(fallen.y > 1000);
		assertEquals(300, sketch.player.x, 0);
		assertEquals(100, sketch.player.y, 0);
		assertTrue(sketch.grid.gridTiles[7][14]);
		assertEquals(-1, sketch.editMode);
	}
}
