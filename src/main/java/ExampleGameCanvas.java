import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public class ExampleGameCanvas extends GameCanvas implements Runnable{
	
  private volatile boolean isPlay; // флаг потока
  private long     delay;  // задержка перерисовки
  private int      currentX; // координата кадра по оси X
  private int      currentY; // координата кадра по оси Y
  private int      width     = getWidth();
  private int      height    = getHeight();
  private Sprite sprite;
  private Sprite cornerSprite;
  public LayerManager layerManager;
  Image image;

public ExampleGameCanvas() throws Exception {
    // Passing true suppresses key events, so keys are polled in input().
    super(true);
    // получим координаты для отрисовки кадра
    currentX = width/2;
    currentY = height/2;

    // пауза между кадрами
    delay = 20;

    image = Image.createImage("/sp2.png");
    Image cornerImage = Image.createImage("/2.PNG");
    
    // Image size must be a multiple of 32x54; the sheet needs at least five frames, since input()
    // selects up to frame 4.
    sprite = new Sprite(image,32,54);
    cornerSprite = new Sprite(cornerImage,40,40);
    
    sprite.setPosition(20, 20);
    
}
  // запуск потока
  public void start(){
    isPlay = true;
    Thread t = new Thread(this);
    t.start();
  }

  // остановка потока
  public void stop(){
    isPlay = false;
  }
  // метод run()
  public void run(){
    // получим объект графики для рисования
    Graphics g = getGraphics();
    System.out.println("start");
    while (isPlay){
      // опрос нажатых клавиш
      input();
      // рисуем на нашей канве
      drawScreen(g);
      try{
        // A 20 ms pause keeps the loop under about 50 frames per second.
        Thread.sleep(delay);

      } catch (InterruptedException ie){}
    }
  }
  
  
  // метод для опроса клавиатуры
  private void input(){
    // Key states are latched, so a key pressed and released since the last call still reads as
    // pressed.
    int keyState = getKeyStates();
   // сбрасываем кадр
    sprite.setFrame(0);
    // нажата стрелка LEFT
    if ((keyState & LEFT_PRESSED) != 0){
    	currentX -= 1;
   	    currentX = Math.max(0, currentX);
      sprite.setFrame(1);
      
    }
    
    // нажата стрелка RIGHT
    if ((keyState & RIGHT_PRESSED) != 0){
        // Moving right stops once currentX + 14 reaches width; with width 240 the last X is 226.
        if (currentX + 14 < width) {
          currentX += 1;
          currentX = Math.min(width, currentX);
          sprite.setFrame(3);
        }
    }

      
    // нажата стрелка UP
    if ((keyState & UP_PRESSED) != 0){ 	
    	 currentY -= 1;
     	   currentY = Math.max(0, currentY);
       sprite.setFrame(2);
    }
    
    // нажата стрелка DOWN
    if ((keyState & DOWN_PRESSED) != 0){
        if (currentY + 14 < height) {
          currentY += 1;
          currentY = Math.min(height, currentY);
          sprite.setFrame(4);
        	}
    }

  }

  private void drawScreen(Graphics g){

    // рисуем задний фон закраской
    g.setColor(0xff, 0x00, 0x00);
    g.fillRect(0,0, getWidth(), getHeight());
    // выбираем в палитре синий
    g.setColor(0x00, 0x00, 0xff);
    sprite.setPosition(currentX, currentY);
sprite.setVisible(true);
sprite.paint(g);
     
// Painted last, so it covers the player sprite.
cornerSprite.paint(g);
    
    // отображение буфера
    flushGraphics();
  }
  
}
