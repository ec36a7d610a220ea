import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

public class platformer extends PApplet {

PImage back;              // game background image
int editMode;             // is the level editor active?
int[] keys;               // Are keyboard keys down?
Bullet[] bullets;         // creates a buffer of 10 Bullet objects.
int curBullet;            // index into bullet array. Bullet buffer cycles through 10 coordinate sets.
Player player;            // Player object.
Grid grid;                // Level map and scrolling map system.
int lastTime;             // time of the last shot

public void setup (){
  editMode = -1;                                     // initially we are not editing. This is set to 1 or -1 when level editing is toggled.
  back = loadImage("back.png");                      // loads our background image.
  size(800,600);                                     // sets screen size.
  grid = new Grid(800,600,500,500);
  player = new Player(300,100,grid);
  keys = new int[6];                                 // keyboard matrix
  
  bullets = new Bullet[10];
  for(int i=0;i<bullets.length;i++)
    bullets[i] = new Bullet(grid);
    
  curBullet = 0;
  lastTime = millis();
}

public void keyPressed() {
  if(key == ' ')
    keys[0] = 1;
  if (key == CODED) {
    if (keyCode == UP)
      keys[1] = 1;
    else if (keyCode == DOWN)
      keys[2] = 1;
    else if (keyCode == RIGHT)
      keys[3] = 1;
    else if (keyCode == LEFT)
      keys[4] = 1;
    else if(keyCode == CONTROL)
      keys[0] = 1;
    else if(keyCode == SHIFT)
    {
      // A new shot needs more than 500 ms since the last one; held SHIFT auto-repeats, so this
      // paces the rate of fire.
      if( (lastTime + 500) < millis())
      {
        bullets[curBullet].shoot((int)player.x,(int)player.y,player.facingRight,keys);
        lastTime = millis();
        // The slot index advances only on a shot, so the 10-slot ring reuses the oldest bullet.
        if(curBullet == bullets.length - 1)
          curBullet = 0;
        else
          curBullet++;
      }
    }
  }
}

public void keyReleased() {
  if(key == ' ')
    keys[0] = 0;
  if(key == 'E' || key == 'e') 
  {
    editMode = -editMode;
    grid.showLines = -grid.showLines;
  }
  if (key == CODED) {
    if (keyCode == UP) 
      keys[1] = 0;
    else if (keyCode == DOWN) 
      keys[2] = 0;
    else if (keyCode == RIGHT) 
      keys[3] = 0;
    else if (keyCode == LEFT) 
      keys[4] = 0;
    else if (keyCode == CONTROL)
      keys[0] = 0;
  }
}

public void mousePressed(){
    if(editMode == -1)
    return;
   // Mouse X is shifted by the scroll offset before conversion, so the toggled cell is in map
   // space, not screen space.
   grid.toggleCell(grid.getRelX(mouseX - grid.xScroll),grid.getGridY(mouseY));
   
}

public void draw() {
  image(back,0,0);            // renders background.
  grid.render();              // renders map / grid.
  player.render();            // renders player
  player.input(keys);         // gets keyboard data from array
  for(int i=0;i<bullets.length;i++)
    bullets[i].render();
  fill(0,255,0);
  fill(255);
}

class Bullet
{
  int VELOCITY, x, y,direction;
  boolean shot = false;
  int SPEED;
  Grid gr;
  Bullet(Grid gr)
  {
     this.gr = gr; 
  }
  public void render()
  {
    if(!shot)
      return;
    // A bullet past map column 10 stops moving and stays drawn nowhere, but still counts as shot
    // until the slot is reused.
    if(gr.getGridX(x) > 10)
      return;
    if(x > displayWidth || x < 0 || y < 0 || y > displayHeight)
      return;
    if(gr.hitWall(x,y))
      return;
    // Directions 1 and 2 move one pixel per frame vertically; shoot only ever sets 3 or 4, so
    // bullets travel horizontally at SPEED.
    if(direction == 1)
      y--;
    else if(direction == 2)
      y++;
    else if(direction == 3)
      x+=SPEED;
    else
      x-=SPEED;
    fill(255,0,0);
    noStroke();
    ellipse(x,y,5,5);
    stroke(0);
    fill(255);
  }
  public void shoot(int x, int y,boolean facingRight,int[] keys)
  {
    this.x = x;
    this.y = y;
    // Shooting while running right or left gives 7 px per frame instead of 4, so a bullet outpaces
    // the scrolling map.
    if(keys[3] == 1)
      SPEED = 7;
    else if(keys[4] == 1)
      SPEED = 7;
    else
      SPEED = 4;
    if(facingRight)
      direction = 3;
    else
      direction = 4;
    shot = true;
  }
}

class Grid
{
  int showLines = -1;
  int WIDTH, HEIGHT;
  PFont font;
  boolean[][] gridTiles;
  int hsplit,vsplit;
  int gridX, gridY;
  int xScroll, yScroll;
  Grid(int width, int height, int gridX, int gridY)
  {
     WIDTH = width;                        // Sets map width.
     HEIGHT = height;                      // Sets map height.
     // One tile is 800 / 20 = 40 pixels wide at this screen size.
     hsplit = WIDTH / 20;                  // Splits the screen width into 20 square tiles.
     // Height also divides the width, so tiles stay square: 40 by 40 with an 800 wide screen.
     vsplit = WIDTH / 20;
     this.gridX = gridX;                   // number of tiles wide.
     this.gridY = gridY;                   // number of tiles high.
     gridTiles = new boolean[this.gridX][this.gridY];
     gridTiles[5][12] = true;
     gridTiles[5][13] = true;
     gridTiles[6][10] = true;
     gridTiles[8][8] = true;
     gridTiles[10][6] = true;
     gridTiles[11][4] = true;
     gridTiles[18][11] = true;
     gridTiles[18][12] = true;
     gridTiles[18][13] = true;
     // Fills the floor row for columns 0 to 38 (hsplit - 1 = 39 columns); column 19 is then
     // forced open as a pit.
     for(int i=0;i<hsplit-1;i++)
     gridTiles[i][14] = true;
     gridTiles[19][14] = false;
     gridTiles[41][13] = true;
     gridTiles[41][14] = true;
     gridTiles[42][13] = true;
     gridTiles[42][14] = true;
     gridTiles[44][12] = true;
     gridTiles[45][12] = true;
     gridTiles[46][12] = true;
     gridTiles[47][12] = true;
     for(int i=50;i<70;i++)
     {
        gridTiles[i][14] = true;
        gridTiles[i][13] = true;
     }
  } 
  public void toggleCell(int cellX, int cellY)
  {
     // Only the -1 out-of-range results from getRelX and getGridY are filtered here; other indexes
     // are already clamped to the grid size.
     if(cellX < 0 || cellY < 0)
       return;
     if(gridTiles[cellX][cellY]== true)
       gridTiles[cellX][cellY] = false;
     else
       gridTiles[cellX][cellY] = true;
  }
  public void render()
  {
    // Vertical scroll is always reset to zero, so only horizontal scrolling affects tile
    // positions.
    yScroll = 0;
    fill(0,200,0);
    noStroke();
    int col, row;
    for (col = 0; col < gridX; col++) 
    {
      for (row = 0; row < gridY; row++) 
      {
        if (gridTiles[col][row] == true) 
        {
          rect(col * hsplit + xScroll, row * vsplit, hsplit, vsplit);
        }
      }
    }
    stroke(0);
    if(showLines == 1){
       // Draws WIDTH lines in each direction, far more than the visible tile count; lines past the
       // screen fall off-canvas.
       for(int i=0;i<WIDTH;i++) {
         line(i * hsplit + xScroll,0,i * hsplit + xScroll,HEIGHT); 
         line(0,i*vsplit,WIDTH,i*vsplit);
      }
    }
   fill(255);
  }
  
  public void scrollRight()
  {
     xScroll-=4; 
  }
  public void scrollLeft()
  {
     xScroll+=4;  
  }
  public boolean hitWall(int x, int y)
  {
     if(x > WIDTH || x <=0 || x < xScroll || y > HEIGHT || y <=0)
       return false;
     // World column = (screen x - xScroll) / 40; e.g. x 300 with xScroll -400 gives column 17.
     int tileX = (x - xScroll) / hsplit;
     int tileY = (y + yScroll) / vsplit;
     if(tileX >= gridX)
         tileX = gridX - 1;
     if(tileY >= gridY)
         tileY = gridY - 1;
     return gridTiles[tileX][tileY];
  }
  public int getGridX(int x)
  {
    if(x > WIDTH || x <=0)
      return -1;
    // Adds xScroll where hitWall subtracts it, so this column is mirrored relative to the world
    // column.
    int tileX = (x + xScroll) / hsplit;
     if(tileX >= gridX)
         tileX = gridX - 1;
     return tileX;    
  }
  public int getRelX(int x)
  {
    if(x <= 0)
      return -1;
    int tileX = (x / hsplit);
     if(tileX >= gridX)
         tileX = gridX - 1;
     return tileX; 
  }
  public int getGridY(int y)
  {
    if(y > HEIGHT || y <=0)
      return -1;
    int tileY = (y + yScroll) / vsplit;
     if(tileY >= gridY)
         tileY = gridY - 1;
     return tileY;    
  }
}

class Player
{
  float x,y;
  PFont font;
  float GRAVITY, T_VELOCITY, VELOCITY;
  boolean GROUNDED;
  boolean facingRight;
  Grid gr;
  Player(int startX, int startY, Grid gr)
  {
    this.gr = gr; 
    facingRight = true;    //   player is initially facing right
    x = startX;            //   sets starting x position
    y = startY;            //   sets starting y position
    GRAVITY = 0.3f;        //   affects gravity
    T_VELOCITY = 15;       //   terminal velocity
    font = createFont("arial",20);
    textFont(font);
    GROUNDED = false;      //   are we standing on ground? Physics and movement codes run depending on this variable.
  }
  public void render()
  {
    // A wall just above the head sets a small downward velocity, ending the rise of a jump.
    if(gr.hitWall((int)x,(int)y-10))
      VELOCITY = 1;
    else if(GROUNDED && gr.hitWall((int)x - 5, (int)y) && gr.hitWall((int)x+5,(int)y))
       y-=2;
    if(!(gr.hitWall((int)x,(int)y + 5)))
      GROUNDED = false;
    if(gr.hitWall((int)x,(int)y + 5) || GROUNDED)
    {
      if(gr.hitWall((int)x,(int)y + 5))
      {
        if(VELOCITY != 0)
          VELOCITY = 0; 
        GROUNDED = true;
      }
    }
    else
    {
      if(VELOCITY < T_VELOCITY) 
        VELOCITY += GRAVITY;
      y+=VELOCITY;
      // Falling below y 1000 restarts the whole game by calling setup again.
      if(y > 1000)
      setup();
    }
    ellipse(x,y,10,10);
    showDebugStream();
  }
  public void input(int[] keys)
  {
    if(keys[0] == 1)
      jump();
    // Moving right scrolls the map instead of moving the player, so the player's screen x stays
    // fixed.
    if(keys[3] == 1 && !gr.hitWall((int)x + 5,(int)y - 5))
      {
      gr.scrollRight();
      facingRight = true;
     }
     if(keys[4] == 1 && !gr.hitWall((int)x - 5,(int)y - 5))
     {
      facingRight = false;
      // Left scrolling only happens while getGridX is under 14, keeping the map from scrolling
      // past its start.
      if(gr.getGridX((int)x) < 14)
        gr.scrollLeft();
     }
  
  }
  public void moveRight()
  {
    x+=5;
    facingRight = true;
  }
  public void jump()
  {
    if(!GROUNDED)
      return; 
    // Jump moves the player up 8 px at once so the next ground check at y + 5 no longer touches
    // the tile.
    VELOCITY = -8;
    y+=VELOCITY;
    GROUNDED = false;
  }
  public void moveLeft()
  {
    x-=5;
    facingRight = false;
  }
  public void showDebugStream()
  {
    // A font is created every frame this is drawn.
    PFont font = createFont("arial",20);
    textFont(font);
    fill(0);
    text("DEBUG DATA", 10, 25);
    text("SCREEN SPACE COORDS = X:" + (int)x + " Y:" + (int)y, 10, 75);
    text("WORLD SPACE COORDS = X:" + ((int)x - gr.xScroll) + " Y:" + -(int)y, 10, 100);
    text("MOUSE_CELL = ["+(gr.getRelX(mouseX - gr.xScroll)) + "] [" + gr.getGridY(mouseY) + "]" ,10,175);
    text("GROUNDED = " + GROUNDED, 10, 150);
    text("Y_VELOCITY = " + (int)VELOCITY, 10, 125);
    text("MOUSE_X = " + mouseX + " MOUSE_Y = " + mouseY, 10, 200);
    fill(255);
  }
}
  static public void main(String[] args) {
    String[] appletArgs = new String[] { "platformer" };
        if (args != null) 
          PApplet.main(concat(appletArgs, args));
    else 
      PApplet.main(appletArgs);
  }
}
