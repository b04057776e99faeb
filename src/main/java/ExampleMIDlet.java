/*
 * Passes the phone's lifecycle calls to one game canvas: starting shows the canvas and starts it,
 * while pausing or destroying only stops it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ExampleMIDlet extends MIDlet {

  // канва создаётся один раз, чтобы после паузы игра продолжилась с того же места
  private final ExampleGameCanvas canvas;

  public ExampleMIDlet() throws Exception {
    canvas = new ExampleGameCanvas();
  }

  public void startApp() {
    // The canvas must be current before its loop starts drawing.
    Display.getDisplay(this).setCurrent(canvas);
    canvas.start();
  }

  public void pauseApp() {
    canvas.stop();
  }

  public void destroyApp(boolean unconditional) {
    canvas.stop();
  }
}
