/*
 * Runs ExampleMIDlet on a headless emulated phone and checks the game only through the pixels the
 * phone displays. startPhone keeps the display and canvas in static fields that every job shares.
 * Job 2 starts from where job 1 found the player, and job 3 starts from where job 2 left it.
 * canvasPixels cuts the canvas out of the screen image. player and frame read the sprite's corner
 * and animation frame from those pixels, and await polls them until the game loop has drawn.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

// The phone starts ExampleMIDlet once; the three jobs run on that game, in name order.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExampleMIDletTest {

  static final int RED = 0xff0000, PLAYER = 0x0000ff, CORNER = 0x00ff00; // background, sp2.png, 2.PNG
  static DisplayAccess display;
  static Canvas canvas;
  static int width, height;

  @BeforeClass
  public static void startPhone() throws Exception {
    Headless.main(new String[] {"--appclassloader", "system", "ExampleMIDlet"});
    display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    // The canvas may not be current yet when main returns, so its size is read only after this
    // wait.
    assertTrue(await(() -> display.getCurrent() instanceof Canvas));
    canvas = (Canvas) display.getCurrent();
    width = canvas.getWidth();
    height = canvas.getHeight();
  }

  @Test
  public void job1StartShowsTheGame() throws Exception {
    assertTrue(await(() -> {
      int[] p = canvasPixels();
      // Index height / 2 * width + width / 2 is the centre pixel; on a 240x320 canvas that is 160
      // * 240 + 120 = 38520.
      return p[height / 2 * width + width / 2] == PLAYER && p[0] == CORNER && p[p.length - 1] == RED;
    }));
  }

  @Test
  public void job2ArrowsMoveThePlayerToTheEdges() throws Exception {
    // Each leg starts where the previous one stopped, so these four calls only pass in this order.
    hold(Canvas.LEFT, 1, 0, height / 2);
    hold(Canvas.RIGHT, 3, width - 14, height / 2);
    hold(Canvas.UP, 2, width - 14, 0);
    hold(Canvas.DOWN, 4, width - 14, height - 14);
  }

  @Test
  public void job3PauseStopsTheLoopAndStartResumesIt() throws Exception {
    MIDletBridge.getMIDletAccess().pauseApp();
    // Once paused, a held key must not move the player: 500 ms is about 25 loop frames, so any
    // step would show.
    Thread.sleep(100); // the loop's last frame
    final int[] stood = player();
    int key = canvas.getKeyCode(Canvas.LEFT);
    display.keyPressed(key);
    Thread.sleep(500);
    assertArrayEquals(stood, player());
    MIDletBridge.getMIDletAccess().startApp();
    // Resuming with the key still down moves the player left again, along the same row.
    assertTrue(await(() -> player()[0] < stood[0]));
    assertEquals(stood[1], player()[1]);
    display.keyReleased(key);
  }

  // Holds the arrow: the player shows the arrow's frame while it moves, until it stands at the
  // wall (x, y), then on: it goes no further.
  static void hold(int arrow, int frame, int x, int y) throws Exception {
    int key = canvas.getKeyCode(arrow);
    display.keyPressed(key);
    // The frame is checked first, while the player is still walking, because frame() needs the
    // grey block to be on screen.
    assertTrue(await(() -> frame() == frame));
    assertTrue(await(() -> player()[0] == x && player()[1] == y));
    // About 15 more frames with the key held, so a player that walked through the wall would be
    // caught.
    Thread.sleep(300);
    assertArrayEquals(new int[] {x, y}, player());
    display.keyReleased(key);
  }

  // The game loop draws every 20 ms: poll until the condition holds, for ten seconds at most.
  static boolean await(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) return false;
      Thread.sleep(20);
    }
    return true;
  }

  // The player's top-left corner on the canvas, from its right and bottom edges where they show
  // (the sprite is 32x54), else from its left and top ones.
  static int[] player() {
    int[] p = canvasPixels();
    int left = width, top = height, right = -1, bottom = -1;
    for (int i = 0; i < p.length; i++)
      if (p[i] == PLAYER) {
        left = Math.min(left, i % width);
        top = Math.min(top, i / width);
        right = Math.max(right, i % width);
        bottom = Math.max(bottom, i / width);
      }
    // With the rightmost blue column at 100 on a 240-wide canvas, x = 100 - 31 = 69; a sprite cut
    // off by the right or bottom border has no visible far edge, so its near edge is used instead.
    return new int[] {right < width - 1 ? right - 31 : left, bottom < height - 1 ? bottom - 53 : top};
  }

  // The frame shown: the test's sp2.png marks frames 1-4 with a grey block at (2, 2) to (9, 9),
  // 0x111111 times the frame's number.
  static int frame() {
    int[] at = player();
    // An offset of 5 from the corner falls inside the grey block; for example, 0x333333 / 0x111111
    // gives frame 3, and a blue pixel gives 0.
    int c = canvasPixels()[(at[1] + 5) * width + at[0] + 5];
    return c == PLAYER ? 0 : c / 0x111111;
  }

  // The canvas as the phone shows it, cut from its display: the red background's top-left corner
  // is the canvas's, since 2.PNG covers only 40x40 of it.
  static int[] canvasPixels() {
    Image screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
    int w = screen.getWidth(), h = screen.getHeight(), left = w, top = h;
    int[] rgb = new int[w * h];
    screen.getRGB(rgb, 0, w, 0, 0, w, h);
    for (int i = 0; i < rgb.length; i++)
      if ((rgb[i] & 0xffffff) == RED) {
        left = Math.min(left, i % w);
        top = Math.min(top, i / w);
      }
    int[] p = new int[width * height];
    // Until red shows, top stays h and an all-zero canvas comes back, which matches none of the
    // colours the checks wait for.
    if (top == h) return p; // nothing drawn yet
    screen.getRGB(p, 0, width, left, top, width, height);
    for (int i = 0; i < p.length; i++) p[i] &= 0xffffff;
    return p;
  }
}
