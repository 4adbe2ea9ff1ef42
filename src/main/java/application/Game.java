/*
 * Runs one game of a two-deck patience. It keeps the 104 cards in a bank, six preview heaps, eight
 * playing columns and eight dumps, and it validates drops, finds the moves that are open, keeps
 * the score, holds an undo/redo move list, and writes settings and an interrupted game to text
 * files. After construction, initGame either deals through dealTimer or reloads the saved game
 * through restartTimer. Both paths end by setting PLAYING and calling checkAll. Player actions go
 * through dropCard, flipBank and autoDump; each records a Move with addMove and ends in checkAll,
 * which marks the cards that can move and detects a win or loss for goTimer. The timer handlers
 * share fields such as mCard, mCount, dCard and cardsToMove, so each handler expects to be the
 * only one driving them.
 */
package application;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.image.Image;
import javafx.util.Duration;

public class Game {

  MainPane M;
  /**
   * B is read throughout but never assigned in this class, so it has to be set before initGame
   * calls B.boardInit().
   */
  BoardPane B;
  Texts T;
  final static String VERSION = "2.1";
  final static String DATE = "Apr 2026";  // date of the last update of the program 

  /**
   * Values for game_state: deal or restore sets PLAYING, checkAll switches to WIN or LOSS, and
   * gameoverTiming dispatches on the value it finds.
   */
  static final int NOT_STARTED = 0;
  static final int PLAYING = 1;
  static final int LOSS = 2;
  static final int WIN = 3;
  static final int QUIT = 4;
  static final int GAMEOVER = 9;

  /**
   * The suit letters double as file-name prefixes for the card images in loadCardImages.
   */
  static final char NOSUIT = '-';
  static final char HEARTS = 'H';
  static final char SPADES = 'S';
  static final char CLUBS = 'C';
  static final char DIAMONDS = 'D';

  int game_state = NOT_STARTED;
  static final String progName = "Algerian";
  final static String cfgFileName = progName + ".cfg";
  final static String gameFileName = progName + ".game";
  /**
   * Order of the suits here fixes the order of fronts: suit index i and value index j land at
   * fronts index i*13+j, so the clubs 05 image is at 2*13+4 = 30.
   */
  char[] cardsuit = {HEARTS, SPADES, CLUBS, DIAMONDS};
  String[] cardvalue = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13"};
  public String deckName = "deck_01";  // name of selected card set 
  public String backName = "B12";  // name of selected back image 
  ArrayList<Image> fronts = new ArrayList<>();
  Image backside;

  /**
   * loadGame, undoMove and redoMove look cards up with origdeck.get(card number), so the card
   * stored at index n must be the one whose nr is n.
   */
  ArrayList<Card> origdeck = new ArrayList<>(); //the 104 cards before shuffle
  ArrayList<Card> deck = new ArrayList<>();    //the deck of shuffled cards
  ArrayList<Card> bank = new ArrayList<>();   //the bank for preview
  /**
   * Columns 0..7 sit left to right, and each column's last list element is its top, playable card.
   */
  ArrayList<ArrayList<Card>> cols = new ArrayList<>();   //the 8 columns used for playing
  ArrayList<ArrayList<Card>> preview = new ArrayList<>();   //the 6 previews
  /**
   * Dumps 0..3 build upward from the ace and dumps 4..7 build downward from the king. A card of
   * suit index si can only go to dump si or si+4.
   */
  ArrayList<ArrayList<Card>> dumps = new ArrayList<>();   //the 8 dump
  Timeline dealTimer, restartTimer, eTimer, moveTimer, mTimer, dumpTimer, goTimer;
  Card dCard;
  int dealSw;
  int dealCtr;
  /**
   * Seeded with the game number before each shuffle, so the same game number always yields the
   * same deal.
   */
  Random mygenerator = new Random(System.currentTimeMillis());  //create a random number generator for shuffling 
  Random generator = new Random();
  Random rn = new Random(System.nanoTime());
  int gamenr;
  File gameFile;

  boolean restart = false;
  /**
   * Move count read from a saved game file; it is loaded but not otherwise used in this class.
   */
  int mlSize;  // the size of the moveList when resigned 
  /**
   * Move position read from the save file and applied by restoreFix only after the restart
   * animation, because the addMove calls in loadGame leave moveNr at the end of the list.
   */
  int smoveNr;
  String gameslib = "";  // library where the games are stored 

  int lang = 0;    // language selected
  boolean markSw = true;  // is suggested moves marking ON ?
  boolean autoDump = true;  // automatic card transfer to dump  ON ?
  boolean soundSw = true;  // are sounds used ?
  int newsix = 3; // the board size selected
  int lastScore;
  int highScore;
  int wins;
  int losses;
  int winStreak;
  int lossStreak;
  int currStreak;
  String wlTrend = "";
  int startScore = 1000;
  boolean newHigh;
  int cardsLeft;
  int score;
  int points;
  int elapsedTime;

  /**
   * lastcs and lastcv are refreshed by checkAllColumns; an empty column gets suit ' ' and value 0,
   * which findMove reads as a column that takes any card.
   */
  char[] lastcs = new char[8];   // last suit of each column   
  int[] lastcv = new int[8];     // last value of each column   
  /**
   * Refreshed by getDumpValues. An empty upward dump holds 0 and an empty downward dump holds 14,
   * so "value + 1" accepts an ace and "value - 1" accepts a king.
   */
  int[] lastdv = new int[8];     // last value of each dump     
  boolean emptyCol;             // set when an empty column is found when checking for moves 

  int bgnr = -1;
  int newbgnr = 14;
  ArrayList<Card> toDump = new ArrayList<>();
  int dumpCount;
  int stepMax;
  /**
   * Target position and total distance of the card that dumpTiming is animating; each frame
   * interpolates from these values.
   */
  double dpX, dpY, ddistX, ddistY;
  int mCount;  // animation step count 
  Card mCard;
  double mpX, mpY;  //target position for card in move
  ArrayList<Card> cardsToMove = new ArrayList<>();
  /**
   * Set to 1 by flipBank so that moveTiming runs checkAll once the last card has landed; 0 means
   * nothing follows.
   */
  int moveSw = 0;
  /**
   * When set, the end of the collect animation branches to a new game or shows the new-game button
   * instead of checking for a win.
   */
  boolean spreadSw = false;

  SoundPlayer sound;
  Thread sthread;
  float volume = -20;

  // sound types 
  final static int S_TEST = 0;
  final static int S_SHUFFLE = 1;
  final static int S_DEAL = 2;
  final static int S_CARD = 3;
  final static int S_SUITE = 4;
  final static int S_WIN = 5;
  final static int S_LOSS = 6;
  final static int S_LOSSMORE = 7;
  final static int S_EFFECT = 8;
  final static int S_DUMP = 9;
  final static int S_ATTENTION = 10;
  final static int S_LOAD = 11;
  /**
   * Indexed by the S_ sound-type constants above, so the two must stay in the same order.
   */
  final String[] sTypes = {"T", "S", "D", "C", "U", "W", "L0", "LM", "E", "dump", "A", "load"};

  /**
   * moveList may hold undone moves past moveNr; redo walks forward into them and addMove cuts them
   * off.
   */
  ArrayList<Move> moveList = new ArrayList<>();
  /**
   * Index of the last applied move in moveList; -1 means no move is applied.
   */
  int moveNr;
  Move lastMove;
  int markNr;
  boolean testsw = false;

  //-------------------------------------------------------------------------------------- 
    public Game(MainPane m) {
    // T is taken from M, so M must already have its texts before the game is built.
    M = m;
    T = M.T;
    // The shutdown hook writes the config whenever the JVM exits, including when the window is
    // closed without an explicit quit.
    Runtime.getRuntime().addShutdownHook(new Thread() {
      public void run() {
        endCleanup();
      }
    });
    // card distribution animation 
    dealTimer = new Timeline(new KeyFrame(Duration.millis(60), dealTiming));
    // The deal, restart and move handlers pause their own timeline first and play it again at the
    // end. They also set up a next step and stop when their step counter runs out.
    dealTimer.setCycleCount(Animation.INDEFINITE);

    // restart animation 
    restartTimer = new Timeline(new KeyFrame(Duration.millis(60), restartTiming));
    restartTimer.setCycleCount(Animation.INDEFINITE);
    restartTimer.setDelay(Duration.millis(700));

    // elapsed time timer 
    eTimer = new Timeline(new KeyFrame(Duration.millis(1000), elapsedTiming));
    eTimer.setCycleCount(Animation.INDEFINITE);

    // collect card movements animation 
    moveTimer = new Timeline(new KeyFrame(Duration.millis(60), moveCollTiming));
    moveTimer.setCycleCount(Animation.INDEFINITE);

    // move a card animation 
    mTimer = new Timeline(new KeyFrame(Duration.millis(20), moveTiming));
    mTimer.setCycleCount(Animation.INDEFINITE);

    // move a card to dump animation 
    dumpTimer = new Timeline(new KeyFrame(Duration.millis(20), dumpTiming));
    dumpTimer.setCycleCount(Animation.INDEFINITE);

    // game over timer 
    goTimer = new Timeline(new KeyFrame(Duration.millis(300), gameoverTiming));
    goTimer.setCycleCount(Animation.INDEFINITE);

    // Builds eight columns and eight dumps, plus previews only for i 0..5, so preview has six
    // heaps.
    for (int i = 0; i < 8; i++) {
      ArrayList<Card> al = new ArrayList<Card>();
      cols.add(al);
      al = new ArrayList<Card>();
      dumps.add(al);
      if (i < 6) {
        al = new ArrayList<Card>();
        preview.add(al);
      }
    }
    // Read last so that values from the config file override the field defaults above.
    readConfig();
  }
//---------------------------------------------------------------------------------------

  public void loadCardImages() {
    // Image URLs take the form file: + resource folder + deck folder + suit letter + two-digit
    // value + .png, for example H07.png for the heart of value 7.
    String dirname = "file:" + M.reslib;
    fronts.clear();
    // load all card front sides 
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 13; j++) {
        String filename = dirname + deckName + "/" + cardsuit[i] + cardvalue[j] + ".png";
        Image icon = new Image(filename);
        fronts.add(icon);
      }
    }
  }

  public void loadBackImage() {
    // Replaces backside each time a different back is chosen; cards created earlier are not
    // updated here.
    String filename = "file:" + M.reslib + "backs/" + backName + ".png";
    backside = new Image(filename);
  }
//---------------------------------------------------------------------------------------

  public void readConfig()  // read and process the config file 
  {
    BufferedReader in;
    try {
      in = new BufferedReader(new FileReader(M.currlib + "/" + cfgFileName));
    } catch (FileNotFoundException ex1) {
      System.out.println("Cannot open config file");
      return;
    }
    try (in) {
      // Expected line order: language;games folder, board size, seven stats, sound flag, volume,
      // background number, deck name, back name, mark flag, auto-dump flag, window x,y, win/loss
      // trend. It mirrors writeConfig.
      String line = in.readLine();
      // first line : language code;current library name
      String[] parms = line.split(";");
      lang = Integer.parseInt(parms[0]);
      // The games folder is optional; without a second field gameslib stays empty.
      if (parms.length == 2) {
        gameslib = parms[1];
      }
      line = in.readLine();
      newsix = Integer.parseInt(line);
      line = in.readLine();
      // A file with only the first two lines keeps the defaults for everything after the board
      // size.
      if (line == null) {
        System.out.println("Config file empty");
        return;
      }
      parms = line.split(";");
      // A stats line without exactly seven fields leaves all statistics at their defaults.
      if (parms.length == 7) {
        lastScore = Integer.parseInt(parms[0]);
        highScore = Integer.parseInt(parms[1]);
        wins = Integer.parseInt(parms[2]);
        losses = Integer.parseInt(parms[3]);
        winStreak = Integer.parseInt(parms[4]);
        lossStreak = Integer.parseInt(parms[5]);
        currStreak = Integer.parseInt(parms[6]);
      }
      line = in.readLine();
      soundSw = Boolean.parseBoolean(line);
      line = in.readLine();
      volume = Float.parseFloat(line);
      line = in.readLine();
      newbgnr = Integer.parseInt(line);
      line = in.readLine();
      deckName = line;
      line = in.readLine();
      backName = line;
      line = in.readLine();
      markSw = Boolean.parseBoolean(line);
      line = in.readLine();
      autoDump = Boolean.parseBoolean(line);
      line = in.readLine();
      parms = line.split(",");
      // The window position is applied only when both coordinates are present.
      if (parms.length == 2) {
        M.wPos.x = Integer.parseInt(parms[0]);
        M.wPos.y = Integer.parseInt(parms[1]);
      }
      line = in.readLine();
      wlTrend = line;
    } catch (IOException ex) {
    }
  }

  public void writeConfig() {   // update the config file and close 
    File sf = new File(M.currlib + "/" + cfgFileName);
    // The current stage position is copied into wPos first so that the next start reopens the
    // window where it was closed.
    M.wPos.x = (int) M.stage.getX();
    M.wPos.y = (int) M.stage.getY();
    try {
      PrintWriter out = new PrintWriter(new FileWriter(sf));
      // first line: language code;games library
      out.println(String.format("%d;%s", lang, gameslib));
      // Writes M.six and bgnr, while readConfig loads these values into newsix and newbgnr. The
      // active values therefore become the preferred ones at the next start.
      out.println(Integer.toString(M.six));
      out.println(String.format("%d;%d;%d;%d;%d;%d;%d",
              lastScore, highScore, wins, losses, winStreak, lossStreak, currStreak));
      out.println(Boolean.toString(soundSw));
      out.println(Float.toString(volume));
      out.println(Integer.toString(bgnr));
      out.println(deckName);
      out.println(backName);
      out.println(Boolean.toString(markSw));
      out.println(Boolean.toString(autoDump));
      out.println(M.wPos.x + "," + M.wPos.y);
      out.println(wlTrend);
      out.close();
    } catch (IOException e) {
    }
  }

  public void checkSaved() {  // game last time saved, so restart it 
    // The saved game file exists only between a saveGame and the next successful loadGame, which
    // deletes it. Finding it makes initGame restore instead of deal.
    gameFile = new File(M.currlib + "/" + gameFileName);
    if (gameFile.exists()) {
      restart = true;
    }
  }

  public void loadGame() {  //saved game restart 
    BufferedReader in = null;
    M.showMessage(T.get(20));
    try {
      in = new BufferedReader(new FileReader(gameFile));
      // Five header lines come first: game number, score, cards left, elapsed seconds and move
      // count.
      gamenr = Integer.parseInt(in.readLine());
      score = Integer.parseInt(in.readLine());
      cardsLeft = Integer.parseInt(in.readLine());
      elapsedTime = Integer.parseInt(in.readLine());
      mlSize = Integer.parseInt(in.readLine());
      // the cards are in the cols list according to their col number 
      int lnr = 6;  // line number of the first card list line 
      String line;
      String[] parms;
      do {
        line = in.readLine();
        parms = line.split(";");
        int size = parms.length;
        switch (parms[0]) {
          case "P" -> {
            // A line with only a tag and a column number is an empty heap and adds nothing.
            if (size != 2) {
              int col = Integer.parseInt(parms[1]);
              for (int i = 2; i < size; i++) {
                int cnr = Integer.parseInt(parms[i]);
                Card card = origdeck.get(cnr);
                card.col = col;
                ArrayList<Card> al = preview.get(card.col);
                card.heap = 'P';
                // Cards get target positions only; restartTimer later glides every card in
                // cardsToMove from where it is now to these targets.
                card.tX = card.col * B.coldX[B.six] + B.prevX[B.six];
                card.tY = B.bankY[B.six];
                card.turn(true, true);
                card.toFront();
                al.add(card);
                cardsToMove.add(card);
              }
            }
          }
          case "C" -> {
            if (size != 2) {
              int col = Integer.parseInt(parms[1]);
              for (int i = 2; i < size; i++) {
                int cnr = Integer.parseInt(parms[i]);
                Card card = origdeck.get(cnr);
                card.col = col;
                ArrayList<Card> al = cols.get(card.col);
                card.heap = 'C';
                card.tX = card.col * B.coldX[B.six] + B.colX[B.six];
                // Column y depends on how many cards are already in the column, so cards must be
                // read in bottom-to-top order, which matches how saveGame writes them.
                card.tY = al.size() * B.defdY[B.six] + B.colY[B.six];
                card.turn(true, true);
                card.toFront();
                al.add(card);
                cardsToMove.add(card);
              }
            }
          }
          case "B" -> {
            // The bank line has no column field, so here an empty heap has size 1, not 2.
            if (size != 1) {
              for (int i = 1; i < size; i++) {
                int cnr = Integer.parseInt(parms[i]);
                Card card = origdeck.get(cnr);
                card.heap = 'B';
                card.tX = B.colX[B.six];
                card.tY = B.bankY[B.six];
                // Only bank cards are turned face down; all other heaps are face up.
                card.turn(false, true);
                card.toFront();
                bank.add(card);
                cardsToMove.add(card);
              }
            }
          }
          case "D" -> {
            if (size != 2) {
              int col = Integer.parseInt(parms[1]);
              for (int i = 2; i < size; i++) {
                int cnr = Integer.parseInt(parms[i]);
                Card card = origdeck.get(cnr);
                card.col = col;
                ArrayList<Card> al = dumps.get(col);
                card.heap = 'D';
                // Dumps 0..3 stack down the first dump column, and dumps 4..7 stack down the next
                // column using the same rows (col - 4).
                if (col < 4) {
                  card.tX = B.dumpX[B.six];
                  card.tY = col * B.dumpdY[B.six] + B.colY[B.six];
                } else {
                  card.tX = B.dumpX[B.six] + B.coldX[B.six];
                  card.tY = (col - 4) * B.dumpdY[B.six] + B.colY[B.six];
                }
                card.turn(true, true);
                card.toFront();
                al.add(card);
                cardsToMove.add(card);
              }
            }
          }
        }
        lnr++;
      } while (lnr < 29);
      // moves list reset to the position when game was saved
      smoveNr = Integer.parseInt(in.readLine());
      markNr = Integer.parseInt(in.readLine());
      // Replaying the stored moves through addMove rebuilds moveList. It leaves moveNr at the last
      // move until restoreFix sets it to the saved position.
      while ((line = in.readLine()) != null) {
        parms = line.split(";");
        char fh = parms[0].charAt(0);
        char th = parms[1].charAt(0);
        int fc = Integer.parseInt(parms[2]);
        int tc = Integer.parseInt(parms[3]);
        int cnr = Integer.parseInt(parms[4]);
        lastMove = addMove(fh, th, fc, tc, cnr);
      }
      in.close();
      // The file is deleted only after a full read, so a failed load leaves it for the next start.
      gameFile.delete();
      in = null;
    } catch (IOException ex) {
      M.showMessage(T.get(21));
    } finally {
      // A read or parse error leaves in open; it is closed here.
      try {
        if (in != null) in.close();
      } catch (IOException ex) {
      }
    }
  }

  public boolean saveGame() {  //update the game file; false when it cannot be opened 
    try {
      File gameFile = new File(M.currlib + "/" + gameFileName);
      PrintWriter out = new PrintWriter(new FileWriter(gameFile));
      out.println(gamenr);
      out.println(score);
      out.println(cardsLeft);
      out.println(elapsedTime);
      out.println(moveList.size());
      // Each heap is emptied while it is written, and moveList is emptied below as well. After
      // saveGame the in-memory game no longer holds any cards or moves.
      String line = "B";
      while (bank.size() > 0) {
        Card card = bank.remove(0);
        line += (";" + card.nr);
      }
      out.println(line);
      for (int col = 0; col < 8; col++) {
        line = "C;" + col;
        ArrayList<Card> al = cols.get(col);
        while (al.size() > 0) {
          Card card = al.remove(0);
          line += (";" + card.nr);
        }
        out.println(line);
      }

      for (int col = 0; col < 6; col++) {
        line = "P;" + col;
        ArrayList<Card> al = preview.get(col);
        while (al.size() > 0) {
          Card card = al.remove(0);
          line += (";" + card.nr);
        }
        out.println(line);
      }

      for (int dump = 0; dump < 8; dump++) {
        line = "D;" + dump;
        ArrayList<Card> al = dumps.get(dump);
        while (al.size() > 0) {
          Card card = al.remove(0);
          line += (";" + card.nr);
        }
        out.println(line);
      }

      out.println(moveNr);
      out.println(markNr);
      while (moveList.size() > 0) {
        Move m = moveList.remove(0);
        // Stored as fromHeap;toHeap;fromCol;toCol;card number, the same field order that loadGame
        // splits.
        line = String.format("%c;%c;%d;%d;%d", m.fromHeap, m.toHeap, m.fromCol, m.toCol, m.cnr);
        out.println(line);
      }
      out.close();
    } catch (IOException ex) {
      return false;
    }
    return true;
  }

  public void initGame() {
    // cardsLeft counts the cards not yet in a dump, so a fresh game starts at 104 and reaches 0
    // only on a win.
    points = 600;
    moveList.clear();
    lastMove = null;
    moveNr = -1;
    markNr = -1;
    cardsLeft = 104;
    B.boardInit();
    // On restart loadGame must run first: it sets gamenr, and shuffleDeck then reuses that number
    // instead of drawing a new one.
    if (restart) {
      loadGame();
      shuffleDeck();
      updateScore();
      mCard = null;
      mCount = 20;
      restartTimer.play();
    } else {
      shuffleDeck();
      setDealCards();
      dealSw = 1;
      dealCtr = 20;
      dealTimer.play();
    }
    playSound(S_SHUFFLE, false);
  }
  
//--------------------------------------------------------------------------------------

  public void shuffleDeck() { //shuffle the cards 
    // The deck is rebuilt from origdeck on every call, so reshuffling never loses or duplicates
    // cards.
    deck.clear();
    if (!restart) {
      // Time-seeded draw of a game number below 99999999; reseeding with that number makes the
      // shuffle reproducible from the number shown on the score panel.
      mygenerator.setSeed(System.currentTimeMillis());
      gamenr = mygenerator.nextInt(99999999);
    }
    mygenerator.setSeed(gamenr);
    for (int i = 0; i < 104; i++) {
      deck.add(origdeck.get(i));
    }
    Collections.shuffle(deck, mygenerator);
    M.scorePanel.gamenr.setText(Integer.toString(gamenr));
  }

  public void setDealCards() {
    // n walks through the shuffled deck: indices 0..11 go to the columns, 12..47 to the previews
    // and 48..103 to the bank. These are the same ranges that dealTiming animates in its three
    // phases.
    int n = 0;
    for (int i = 0; i < 12; i++) {
      // Twelve cards round-robin over eight columns gives two cards to columns 0..3 and one to
      // columns 4..7.
      int col = i % 8;
      Card card = deck.get(n);
      ArrayList<Card> al = cols.get(col);
      card.heap = 'C';
      card.col = col;
      card.tX = col * B.coldX[B.six] + B.colX[B.six];
      card.tY = al.size() * B.defdY[B.six] + B.colY[B.six];
      card.moveable = false;
      card.setCursor(M.nohand);
      al.add(card);
      card.toFront();
      n++;
    }
    // Thirty-six cards round-robin over six previews gives six per heap, and only the top one is
    // ever checked for a move.
    for (int i = 0; i < 36; i++) {
      int col = i % 6;
      Card card = deck.get(n);
      ArrayList<Card> al = preview.get(col);
      al.add(card);
      card.heap = 'P';
      card.col = col;
      card.tX = col * B.coldX[B.six] + B.prevX[B.six];
      card.tY = B.bankY[B.six];
      card.moveable = false;
      card.setCursor(M.nohand);
      card.toFront();
      n++;
    }
    // Only bank cards get the hand cursor, because clicking the bank is how the player flips it.
    for (int i = 0; i < 56; i++) {
      Card card = deck.get(n);
      bank.add(card);
      card.heap = 'B';
      card.col = 0;
      card.tX = B.colX[B.six];
      card.tY = B.bankY[B.six];
      card.moveable = false;
      card.setCursor(M.hand);
      card.toFront();
      n++;
    }
  }

  public void restoreFix() { // after deck restore animation
    restart = false;
    M.showMessage(T.get(95));
    // The saved move position is applied only now, after the replayed moves have been added, so
    // undo and redo resume from where the player was; lastMove must be the move at that position.
    moveNr = smoveNr;
    lastMove = moveNr < 0 ? null : moveList.get(moveNr);
    game_state = PLAYING;
    M.newBtn.setVisible(false);
    M.quitBtn.setVisible(true);
    M.navPanel.setButtons();
    M.navPanel.setVisible(true);
    eTimer.play();
    checkAll();  //check the move possibilities
  }

  public void flipBank() {  // flip cards on top of the preview heaps  
    // Each flip takes cards from the end of the bank. With more than 8 left, six go one to each
    // preview, so the 56-card bank drops by six per flip: after eight flips 56 - 48 = 8 remain,
    // and the next flip puts those 8 onto the columns.
    if (bank.size() > 8) {
      for (int i = 0; i < 6; i++) {
        ArrayList<Card> al = preview.get(i);
        Card card = bank.remove(bank.size() - 1);
        card.heap = 'P';
        card.col = i;
        card.tX = i * B.coldX[B.six] + B.prevX[B.six];
        card.tY = B.bankY[B.six];
        al.add(card);
        card.toFront();
        cardsToMove.add(card);
      }
      // A flip moves several cards, so the move stores card number -1 and undo or redo rebuild it
      // heap by heap.
      lastMove = addMove('B', 'P', 0, 0, -1);
    } else {
      for (int i = 0; i < 8; i++) {
        ArrayList<Card> al = cols.get(i);
        Card card = bank.remove(bank.size() - 1);
        card.heap = 'C';
        card.col = i;
        card.tX = i * B.coldX[B.six] + B.colX[B.six];
        card.tY = al.size() * B.coldY[i] + B.colY[B.six];
        al.add(card);
        card.toFront();
        cardsToMove.add(card);
      }
      lastMove = addMove('B', 'C', 0, 0, -1);

    }
    // moveTiming picks up the first card because mCard is null, and moveSw = 1 makes it call
    // checkAll after the last card lands.
    moveSw = 1;
    mCard = null;
    mTimer.play();
  }

  public void setTargets() {  //set the positions for the card move animation

  }
  //-------------------------------------------------------------------------------------- 

  public boolean removeCard() {  //remove card from actual position
    // Returns false when dCard's heap is none of C, D or P, which includes the bank, and in that
    // case nothing is removed.
    boolean rc = false;
    switch (dCard.heap) {
      case 'C' -> {
        int col = dCard.col;
        ArrayList<Card> al = cols.get(col);
        rc = al.remove(dCard);
      }
      case 'D' -> {
        int col = dCard.col;
        ArrayList<Card> al = dumps.get(col);
        rc = al.remove(dCard);
        // A card leaving a dump is back in play, so the count of undumped cards grows.
        cardsLeft++;
      }
      case 'P' -> {
        int col = dCard.col;
        ArrayList<Card> al = preview.get(col);
        rc = al.remove(dCard);
      }
    }
    return rc;
  }

  public boolean dropCard(double cX, double cY) {
    boolean success = false;
    // The drop zone is chosen from the pointer position: right of the dumps' x gives a dump, the
    // column band gives a column, and the fixed rectangle gives the previews.
    if (cX > B.dumpX[B.six] - 30) {
      success = dropDump(cX);
    } else if (cX > B.colX[B.six] -30 && cX < B.dumpX[B.six] - 140 && cY < B.bankY[B.six] - 65) {
      // Adding 0.5 before truncating rounds to the nearest column. For example, with colX 100 and
      // spacing 120, a drop at x 330 gives 230/120 + 0.5 = 2.42, which is column 2.
      double c = (cX - B.colX[B.six]) / B.coldX[B.six] + 0.5;
      int col = (int) c;
      success = dropColumns(col);
    } else if (cX > 260 && cX < 875 && cY > 400 && cY < 540) {
      success = dropPreview();
    }
    if (success) {
      if (autoDump) autoDump(); else checkAll();
    } else {
      // move card back to its original position
      dCard.cX = dCard.sX;
      dCard.cY = dCard.sY;
      dCard.relocate(dCard.cX, dCard.cY);
      B.restoreMarkers();
      M.showMessage(T.get(22));
    }
    return success;
  }

  public boolean dropDump(double x) {
    // d starts at the card's suit index. Dumps d and d+4 are the upward and downward piles for
    // that suit.
    int d = dCard.si;
    boolean rc = false;
    // The x coordinate decides which of the two piles is tried first; the other pile is tried only
    // as a fallback.
    if (x < 1086) {
      // For example, if the upward pile tops at 4, a 5 is accepted there; an empty downward pile
      // (14) accepts only a king.
      if (dCard.value == lastdv[d] + 1) {
        rc = true;
      } else {
        d = d + 4;
        if (dCard.value == lastdv[d] - 1) {
          rc = true;
        }
      }
    } else {
      d = d + 4;
      if (dCard.value == lastdv[d] - 1) {
        rc = true;
      } else {
        d = d - 4;
        if (dCard.value == lastdv[d] + 1) {
          rc = true;
        }
      }
    }
    if (!rc) {
      return rc;
    }
    // removeCard and addMove run while dCard still holds its old heap and column, so the move
    // records the place it came from before the fields are overwritten below.
    removeCard();
    lastMove = addMove(dCard.heap, 'D', dCard.col, d, dCard.nr);
    ArrayList<Card> dl = dumps.get(d);
    dCard.col = d;
    dCard.heap = 'D';
    dl.add(dCard);
    // lastdv is updated at once so that a further drop in the same turn sees the new top before
    // checkAll refreshes it.
    lastdv[d] = dCard.value;

    if (d < 4) {
      dCard.cX = B.dumpX[B.six];
      dCard.cY = d * B.dumpdY[B.six] + B.colY[B.six];
    } else {
      dCard.cX = B.dumpX[B.six] + B.coldX[B.six];
      dCard.cY = (d - 4) * B.dumpdY[B.six] + B.colY[B.six];
    }
    dCard.relocate(dCard.cX, dCard.cY);
    cardsLeft--;
    updateScore();
    return true;
  }

  public boolean dropColumns(int col) {
    ArrayList<Card> cl = cols.get(col);
    int dragCol = -1;
    int dropCol = col;
    if (dCard.heap == 'C') {
      dragCol = dCard.col;
      // Dropping a card back onto its own column is rejected.
      if (dragCol == col) {
        return false;
      }
    }
    // check if legal move
    if (cl.size() > 0) {
      if (dCard.suit != lastcs[col]) {
        return false;
      }
      if (dCard.value != lastcv[col] + 1 && dCard.value != lastcv[col] - 1) {
        if ((dCard.value == 1 && lastcv[col] == 13) || (dCard.value == 13 && lastcv[col] == 1)) {
        } 
        else {
          return false;
        }
      }
    }
    removeCard();
    if (cl.size() > 0) {
      // The card that was on top is now covered, so it is locked until checkAll re-evaluates the
      // board.
      Card c = cl.get(cl.size() - 1);
      c.moveable = false;
      c.setCursor(M.nohand);
    }
    lastMove = addMove(dCard.heap, 'C', dCard.col, col, dCard.nr);
    dCard.heap = 'C';
    dCard.col = col;
    dCard.cX = col * B.coldX[B.six] + B.colX[B.six];
    // The y position uses the column's own spacing coldY[col], which adjustCardSpace may shrink
    // for long columns.
    dCard.cY = cl.size() * B.coldY[col] + B.colY[B.six];
    dCard.relocate(dCard.cX, dCard.cY);
    cl.add(dCard);
    // Only a card dragged from a column leaves a gap to respace; cards from dumps or previews have
    // no dragCol.
    if (dragCol != -1) {
      B.adjustCardSpace(dragCol);
    }
    B.adjustCardSpace(dropCol);
    return true;
  }

  public boolean dropPreview() {
    return false;
  }
  // check for auto dump possibility
  public void autoDump() {
    boolean found;
    // The outer loop repeats because dumping a preview card can make a column card dumpable again,
    // and the reverse. It stops only after a full pass finds nothing.
    while (true) {
      found = false;
      boolean foundC;
      // repeat the column scan until no column card can be dumped
      do {
        foundC = false;
        for (int col = 0; col < 8; col++) {
          ArrayList<Card> al = cols.get(col);
          boolean foundCn;
          // A column is drained from its tail for as long as its new top card keeps fitting a
          // dump.
          do {
            foundCn = false;
            int hSize = al.size();
            if (hSize != 0) {
              Card card = al.get(hSize - 1);
              boolean rc = checkForDump(card);
              if (rc) {
                foundCn = true;
                foundC = true;
                found = true;
                al.remove(card);
                // checkForDump has already replaced card.col with the dump index, so this adds the
                // card to the matching dump.
                dumps.get(card.col).add(card);
                cardsLeft--;
              }
            }
          } while (foundCn);
        }
      } while (foundC);
      for (int heap = 0; heap < 6; heap++) {
        ArrayList<Card> al = preview.get(heap);
        int hSize = al.size();
        if (hSize != 0) {
          Card card = al.get(hSize - 1);
          boolean rc = checkForDump(card);
          if (rc) {
            al.remove(card);
            dumps.get(card.col).add(card);
            cardsLeft--;
            found = true;
          }
        }
      }
      if (!found) {
        break;
      }
    }
    // Dumped cards are moved in the lists at once but drawn later. dumpTimer animates toDump one
    // card at a time and calls checkAll when done; with nothing to dump, checkAll runs at once.
    if (toDump.size() > 0) {
      dCard = null;
      updateScore();
      dumpTimer.play();
    } else {
      checkAll();
    }
  }

  public boolean checkForDump(Card card) { //put selected card in dump
    boolean found = false;
    // The old column is kept for the move record before card.col is replaced by the dump index.
    int col = card.col;
    // The upward pile si is tried before the downward pile si+4, so a card that fits both goes up.
    if (card.value == lastdv[card.si] + 1) {
      card.col = card.si;
      found = true;
    } else {
      if (card.value == lastdv[card.si + 4] - 1) {
        card.col = card.si + 4;
        found = true;
      }
    }

    if (found) {
      lastMove = addMove(card.heap, 'D', col, card.col, card.nr);
      // move card to the last position in the corresponding dump 
      if (card.col < 4) {
        card.tX = B.dumpX[B.six];
      } else {
        card.tX = B.dumpX[B.six] + B.coldX[B.six];
      }
      // Both piles of a suit share the row si, since dump si+4 sits at row (si+4) - 4.
      card.tY = card.si * B.dumpdY[B.six] + B.colY[B.six];
      card.heap = 'D';
      // lastdv is updated per card so that the next candidate in the same autoDump pass sees the
      // new top.
      lastdv[card.col] = card.value;
      card.toFront();
      toDump.add(card);
    }
    return found;
  }

  public boolean checkAll() { // for all possible moves
    boolean rc = false;
    if (game_state != PLAYING) {
      return false;
    }
    if (markSw) {
      B.clearMarkers();
    }
    // A win is declared as soon as every card is in a dump, before any move search.
    if (cardsLeft == 0) {
      game_state = WIN;
      goTimer.play();
      return rc;
    }
    getDumpValues();
    rc |= checkAllColumns();
    rc |= checkPreview();
    rc |= checkDump();
    dCard = null;
    // no moves left and bank empty, game over
    if (!rc && bank.size() == 0) {
      game_state = LOSS;
      goTimer.play();
    }
    return rc;
  }
  // the last values at the moment in the dump heaps
  private void getDumpValues() {
    for (int d = 0; d < 8; d++) {
      ArrayList<Card> al = dumps.get(d);
      // The sentinels make findMove and the drop checks accept an ace on an empty upward pile and
      // a king on an empty downward pile.
      if (al.size() == 0) {
        if (d < 4) {
          lastdv[d] = 0;
        } else {
          lastdv[d] = 14;
        }
      } else {
        Card card = al.get(al.size() - 1);
        lastdv[d] = card.value;
      }
    }
  }

  public boolean checkAllColumns() {
    // set the first card suit and value of all columns
    boolean rc = false;
    emptyCol = false;
    for (int i = 0; i < 8; i++) {
      ArrayList<Card> al = cols.get(i);
      int n = al.size();
      if (n == 0) {
        lastcs[i] = ' ';
        lastcv[i] = 0;
        emptyCol = true;
      } else {
        Card card = al.get(n - 1);
        lastcs[i] = card.suit;
        lastcv[i] = card.value;
      }
    }
    // check all columns for moves
    for (int col = 0; col < 8; col++) {
      // Empty columns are skipped because they have no top card to move, though findMove still
      // offers them as targets.
      if (lastcv[col] != 0) {
        rc |= checkColumn(col);
      }
    }
    return rc;
  }

  /**
   * The column must not be empty; checkAllColumns calls this only where lastcv is non-zero.
   */
  public boolean checkColumn(int col) {
    boolean rc = false;
    ArrayList<Card> al = cols.get(col);
    int row = al.size() - 1;
    Card card = al.get(row);
    rc = findMove(card, false);
    if (rc) {
      card.moveable = true;
      card.setCursor(M.hand);
    } else {
      card.moveable = false;
      card.setCursor(M.nohand);
    }
    if (rc && markSw) {
      B.cMarkers[col].setVisible(true);
    }
    return rc;
  }

  public boolean checkPreview() {
    boolean rc = false;
    boolean found;
    for (int col = 0; col < 6; col++) {
      ArrayList<Card> pl = preview.get(col);
      if (pl.size() == 0) {
        continue;
      }
      Card card = pl.get(pl.size() - 1);
      found = findMove(card, false);
      rc |= found;
      if (found) {
        card.moveable = true;
        card.setCursor(M.hand);
        if (markSw) {
          B.pMarkers[col].setVisible(true);
        }
      } else {
        card.moveable = false;
        card.setCursor(M.nohand);
      }
    }
    return rc;
  }

  public boolean checkDump() {  
    boolean rc = false;
    boolean found;
    for (int dump = 0; dump < 8; dump++) {
      ArrayList<Card> dl = dumps.get(dump);
      if (dl.size() == 0) {
        continue;
      }
      Card card = dl.get(dl.size() - 1);
      found = findMove(card, false);
      rc |= found;
      if (found) {
        card.moveable = true;
        card.setCursor(M.hand);
        if (markSw) {
          B.dMarkers[dump].setVisible(true);
        }
      } else {
        card.moveable = false;
        card.setCursor(M.nohand);
      }
    }
    return rc;
  }

  /**
   * With mark true the board markers are replaced by the targets for this one card, saved first so
   * a rejected drop can restore them. checkAll calls with false and only learns whether a move
   * exists.
   */
  public boolean findMove(Card card, boolean mark) {
    boolean rc = false;
    // save markers and turn off
    if (markSw && mark) {
      B.saveMarkers();
      B.clearMarkers();
    }
    for (int col = 0; col < 8; col++) {
      // next column if card in this column
      if (card.heap == 'C' && card.col == col) {
        continue;
      }
      boolean found = false;
      if (lastcv[col] == 0) {
        found = true;
      } else {
        if (card.suit == lastcs[col]) {
          if ((card.value == lastcv[col] - 1 || card.value == lastcv[col] + 1)) {
            found = true;
          } else {
            if ((card.value == 1 && lastcv[col] == 13) || (card.value == 13 && lastcv[col] == 1)) {
              found = true;
            }
          }
        }
      }
      if (found) {
        rc = true;
        if (markSw && mark) {
          B.cMarkers[col].setVisible(true);
        }
      }
    }
    int d = card.si;
    if (card.value == lastdv[d] + 1) {
      rc = true;
      if (markSw && mark) {
        B.dMarkers[d].setVisible(true);
      }
    }
    d = d + 4;
    if (card.value == lastdv[d] - 1) {
      rc = true;
      if (markSw && mark) {
        B.dMarkers[d].setVisible(true);
      }
    }
    return rc;
  }

  public void recordState() {
    lastScore = score;
    // currStreak is positive for a run of wins and negative for a run of losses. For example, -3
    // followed by a win becomes 1, and 2 followed by a loss becomes -1.
    if (game_state == WIN) {
      wins++;
      wlTrend += "1";
      newHigh = false;
      if (score > highScore) {
        // The very first high score does not count as a new high, only one that beats an earlier
        // positive score.
        if (highScore > 0) {
          newHigh = true;
        }
        highScore = score;
      }
      if (currStreak >= 0) {
        currStreak++;
      } else {
        currStreak = 1;
      }
      if (currStreak > winStreak) {
        winStreak = currStreak;
      }
    } else {
      losses++;
      // A loss always records a score of 0, whatever the running score was.
      score = 0;
      wlTrend += "0";
      if (currStreak <= 0) {
        currStreak--;
      } else {
        currStreak = -1;
      }
      if ((0 - currStreak) > lossStreak) {
        lossStreak = 0 - currStreak;
      }
    }
    // The trend keeps at most 100 results by dropping the oldest character.
    if (wlTrend.length() > 100) {
      wlTrend = wlTrend.substring(1);
    }
    lastScore = score;
  }

  // the actual score
  public void updateScore() {
    // 10 points per dumped card and -1 per 5 seconds. For example, 40 cards left after 300 s gives
    // 1000 + 640 - 60 = 1580.
    score = startScore + (104 - cardsLeft) * 10 - elapsedTime / 5;
    M.scorePanel.setScore();
  }

  public void playSound(int type, boolean wait) {
    if (soundSw) {
      // The returned thread is kept in sthread.
      sthread = sound.play(type, wait, volume);
    }
  }

  public void testFunc() {  // used for tests 
    M.showVideo(" ");
  }

  public void endCleanup() {
    // Runs from the shutdown hook, so the config is saved on every JVM exit.
    writeConfig();
    if(testsw) System.out.println("endCleanup done");
  }
  //------------------------------------------------------------------------------------

  EventHandler<ActionEvent> dealTiming = new EventHandler<ActionEvent>() {

    @Override
    public void handle(ActionEvent event) {
      // Each tick moves a card by 1/dealCtr of its remaining distance, which gives equal steps.
      // For example, 200 px over 20 ticks is 10 px per tick, and the card lands exactly on the
      // target when dealCtr is 1.
      dealTimer.pause();
      // move cards from the shuffled deck to the tableau positions
      switch (dealSw) {
        case 1 -> {
          for (int i = 0; i < 12; i++) {
            dCard = deck.get(i);
            dCard.cX -= (dCard.cX - dCard.tX) / dealCtr;
            dCard.cY -= (dCard.cY - dCard.tY) / dealCtr;
            dCard.relocate(dCard.cX, dCard.cY);
            // Column cards turn face up only on the last frame, when they have arrived.
            if (dealCtr == 1) {
              dCard.turn(true, true);
            }
          }
          dealCtr--;
          if (dealCtr == 0) {
            playSound(S_SHUFFLE, false);
            dealSw++;
            dealCtr = 20;
          }
        }
        case 2 -> {
          for (int i = 12; i < 48; i++) {
            dCard = deck.get(i);
            dCard.cX -= (dCard.cX - dCard.tX) / dealCtr;
            dCard.cY -= (dCard.cY - dCard.tY) / dealCtr;
            dCard.relocate(dCard.cX, dCard.cY);
            if (dealCtr == 1) {
              dCard.turn(true, true);
            }
          }
          dealCtr--;
          if (dealCtr == 0) {
            playSound(S_SHUFFLE, false);
            dealSw++;
            dealCtr = 20;
          }
        }
        case 3 -> {
          // The bank phase never turns cards, so the bank stays face down, and dealCtr is not
          // reset because this is the final phase.
          for (int i = 48; i < 104; i++) {
            dCard = deck.get(i);
            dCard.cX -= (dCard.cX - dCard.tX) / dealCtr;
            dCard.cY -= (dCard.cY - dCard.tY) / dealCtr;
            dCard.relocate(dCard.cX, dCard.cY);
          }
          dealCtr--;
          if (dealCtr == 0) {
            dealSw++;
          }

        }
      }
      // dealSw 4 means all three phases are done. Play starts only now, so the move check sees the
      // final layout.
      if (dealSw == 4) {
        dealTimer.stop();
        game_state = PLAYING;
        M.navPanel.setButtons();
        M.navPanel.setVisible(true);
        eTimer.play();
        // autoDump ends in checkAll, which checks the move possibilities
        if (autoDump) autoDump(); else checkAll();
      } else {
        dealTimer.play();
      }
    }
  };
  EventHandler<ActionEvent> restartTiming = new EventHandler<ActionEvent>() {
    @Override
    public void handle(ActionEvent event) {
      restartTimer.pause();
      for (int i = 0; i < cardsToMove.size(); i++) {
        mCard = cardsToMove.get(i);
        // Same equal-step glide as the deal. mCount is set to 20 by initGame before this timeline
        // starts.
        mCard.cX -= (mCard.cX - mCard.tX) / mCount;
        mCard.cY -= (mCard.cY - mCard.tY) / mCount;
        mCard.relocate(mCard.cX, mCard.cY);
      }
      mCount--;
      if (mCount > 0) {
        restartTimer.play();
      } else {
        restartTimer.stop();
        mCard = null;
        cardsToMove.clear();
        // restoreFix runs only after the last frame, so play starts with every card in place.
        restoreFix();
      }
    }
  };
  EventHandler<ActionEvent> elapsedTiming = new EventHandler<ActionEvent>() {
    @Override
    public void handle(ActionEvent event) {
      elapsedTime++;
      M.scorePanel.setTime();
    }
  };

  EventHandler<ActionEvent> moveCollTiming = new EventHandler<ActionEvent>() {
    @Override
    public void handle(ActionEvent event) {
      moveTimer.pause();
      // mCount must be set by the caller before this timeline starts; the sound plays only on the
      // first frame when it starts at 20.
      if (mCount == 20) {
        playSound(S_SHUFFLE, false);
      }
      for (int i = 0; i < cardsToMove.size(); i++) {
        mCard = cardsToMove.get(i);
        mCard.cX -= (mCard.cX - mCard.tX) / mCount;
        mCard.cY -= (mCard.cY - mCard.tY) / mCount;
        mCard.relocate(mCard.cX, mCard.cY);
      }
      mCount--;
      if (mCount == 0) {
        moveTimer.stop();
        cardsToMove.clear();
        if (spreadSw) {
          spreadSw = false;
          if (restart) {
            M.newGame();
            return;
          } else {
            M.newBtn.setVisible(true);
            M.showMessage(T.get(7));
            return;
          }
        }
        if (game_state == WIN) {
          M.gameOver();
        }
      } else {
        // Frames after the first run 80 ms apart. The delay stays set for later plays of this
        // timeline.
        moveTimer.setDelay(Duration.millis(80));
        moveTimer.play();
      }
    }
  };
  EventHandler<ActionEvent> moveTiming = new EventHandler<ActionEvent>() {
    @Override
    public void handle(ActionEvent event) {
      // A null mCard means the previous card has landed, so the next one is taken from cardsToMove
      // and turned face up. cardsToMove must not be empty when the timer starts.
      if (mCard == null) {
        playSound(S_CARD, false);
        mCard = cardsToMove.remove(0);
        mCard.turn(true, false);
        mCard.toFront();
        // Five 20 ms frames per card, so each card takes about 100 ms and cards move one after
        // another.
        mCount = 5;
        mpX = mCard.tX;
        mpY = mCard.tY;
      }
      mCard.cX -= (mCard.cX - mpX) / mCount;
      mCard.cY -= (mCard.cY - mpY) / mCount;
      mCard.relocate(mCard.cX, mCard.cY);
      mCount--;
      if (mCount == 0) {
        mCard = null;
        if (cardsToMove.size() == 0) {
          mTimer.stop();
          if (moveSw == 0) {
            return;
          }
          switch (moveSw) {
            case 1 -> {
              if (autoDump) autoDump(); else checkAll();
            }
          }
          moveSw = 0;
        }
      }
    }
  };

  EventHandler<ActionEvent> dumpTiming = new EventHandler<ActionEvent>() {
    @Override
    public void handle(ActionEvent event) {
      dumpTimer.pause();
      // dumpCount 0 means the previous card has finished; its position fields are snapped to the
      // target before the next card is taken.
      if (dumpCount == 0) {
        if (dCard != null) {
          dCard.cX = dCard.tX;
          dCard.cY = dCard.tY;
        }
        if (toDump.size() == 0) {
          dumpTimer.stop();
          dCard = null;
          checkAll();
          return;
        } else {
          // With more than five cards queued each card gets 3 frames instead of 5, which shortens
          // long auto-dump chains.
          if (toDump.size() > 5) {
            stepMax = 3;
          } else {
            stepMax = 5;
          }
          playSound(S_DUMP, false);
          dCard = toDump.remove(0);
          dpX = dCard.tX;
          dpY = dCard.tY;
          ddistX = dpX - dCard.cX;
          ddistY = dpY - dCard.cY;
          dumpCount = stepMax;
        }
      }
      dumpCount = dumpCount - 1;
      // Position is the target minus distance*remaining/stepMax, so when dumpCount reaches 0 the
      // card sits exactly on its target.
      dCard.relocate(dpX - (ddistX * dumpCount) / stepMax, dpY - (ddistY * dumpCount) / stepMax);
      dumpTimer.play();
    }
  };
  EventHandler<ActionEvent> gameoverTiming = new EventHandler<ActionEvent>() {
    @Override
    public void handle(ActionEvent event) {
      // Stops itself and the clock, so the handler runs once for each goTimer.play().
      goTimer.stop();
      eTimer.stop();
      M.navPanel.setVisible(false);
      switch (game_state) {
        // A PLAYING state here goes to noMoves instead of gameOver.
        case PLAYING -> {
          M.noMoves();
        }
        case LOSS -> {
          M.gameOver();
        }
        case WIN -> {
          M.gameOver();
        }
      }
    }
  };

  //--------------------------------------------------------------------------------------
  public Move addMove(char fh, char th, int fc, int tc, int cnr) {
    // When moves have been undone, the undone tail beyond moveNr is dropped before appending. For
    // example, with five moves and moveNr 2, the new move takes index 3 and old entries 3 and 4
    // are removed.
    moveNr++;
    while (moveList.size() > moveNr) {
      moveList.remove(moveList.size() - 1);
    }
    Move move = new Move(fh, th, fc, tc, cnr);
    moveList.add(move);
    // The navigation buttons are refreshed with every move: undo is enabled, and redo and a mark
    // cut off with the undone tail are not.
    M.navPanel.setButtons();
    return move;
  }

  public void undoAllMoves() {
    // Each undoMove steps moveNr down by one and sets lastMove to the previous entry, so this ends
    // at moveNr -1.
    while (moveNr >= 0) {
      undoMove();
    }
    lastMove = null;
  }

  public void undoMove() {
    // lastMove must equal moveList.get(moveNr), which addMove, undoMove and redoMove keep true.
    Move move = lastMove;
    Card card;
    if (move.cnr != -1) {
      card = origdeck.get(move.cnr);
    } else {
      card = null;
    }
    // Undoing the last flip takes the top card of each column back onto the bank face down, in
    // reverse order 7..0, so the bank is as it was; the switches below then find no card.
    if (move.cnr == -1 && move.toHeap == 'C') {
      for (int col = 7; col >= 0; col--) {
        ArrayList<Card> al = cols.get(col);
        card = al.remove(al.size() - 1);
        card.heap = 'B';
        card.cX = B.colX[B.six];
        card.cY = B.bankY[B.six];
        card.relocate(card.cX, card.cY);
        card.turn(false, false);
        card.toFront();
        bank.add(card);
      }
      card = null;
    }
    // remove card(s) from to Heap

    switch (move.toHeap) {
      case 'C' -> {
        ArrayList<Card> al = cols.get(move.toCol);
        al.remove(card);
        B.adjustCardSpace(move.toCol);
      }
      case 'D' -> {
        ArrayList<Card> al = dumps.get(move.toCol);
        al.remove(card);
        cardsLeft++;
        M.scorePanel.setCleft();
      }
      case 'P' -> {
        // Undoing a flip takes the previews in reverse order 5..0. The flip took bank cards in
        // order 0..5, so this puts them back on the bank in their original order.
        for (int col = 5; col >= 0; col--) {
          ArrayList<Card> al = preview.get(col);
          card = al.remove(al.size() - 1);
          card.heap = 'B';
          card.cX = B.colX[B.six];
          card.cY = B.bankY[B.six];
          card.relocate(card.cX, card.cY);
          card.turn(false, false);
          card.toFront();
          bank.add(card);
        }
      }
    }
    // now add it to the from position
    switch (move.fromHeap) {
      case 'C' -> {
        int col = move.fromCol;
        ArrayList<Card> al = cols.get(col);
        card.heap = 'C';
        card.col = col;
        // Cards are placed directly without animation; the column's x comes from B.mx.
        card.cX = B.mx[col];
        card.cY = al.size() * B.coldY[col] + B.colY[B.six];
        card.relocate(card.cX, card.cY);
        card.toFront();
        al.add(card);
        B.adjustCardSpace(col);
      }
      case 'D' -> {
        int col = move.fromCol;
        ArrayList<Card> al = dumps.get(col);
        card.heap = 'D';
        card.col = col;
        if (col < 4) {
          card.cX = B.dumpX[B.six];
          card.cY = col * B.dumpdY[B.six] + B.colY[B.six];
        } else {
          card.cX = B.dumpX[B.six] + B.coldX[B.six];
          card.cY = (col - 4) * B.dumpdY[B.six] + B.colY[B.six];
        }
        card.relocate(card.cX, card.cY);
        card.toFront();
        al.add(card);
        // The card has gone back to a dump, so it no longer counts as left in play.
        cardsLeft--;
        M.scorePanel.setCleft();
      }
      case 'P' -> {
        int col = move.fromCol;
        ArrayList<Card> al = preview.get(col);
        card.heap = 'P';
        card.col = col;
        card.cX = col * B.coldX[B.six] + B.prevX[B.six];
        card.cY = B.bankY[B.six];
        card.relocate(card.cX, card.cY);
        card.toFront();
        al.add(card);
      }
    }
    moveNr--;
    if (moveNr == -1) {
      lastMove = null;
    } else {
      lastMove = moveList.get(moveNr);
    }
  }

  public void redoAllMoves() {
    // Replays forward to the end of moveList; it does nothing when no moves have been undone.
    while (moveNr < moveList.size() - 1) {
      redoMove();
    }
  }

  public void redoMove() {
    // moveNr is advanced before the lookup, so the entry just after the current position is the
    // one replayed.
    moveNr++;
    Move move = moveList.get(moveNr);
    Card card;
    if (move.cnr != -1) {
      card = origdeck.get(move.cnr);
    } else {
      card = null;
    }
    // Redoing the last flip deals the bank's top card onto each column again, as flipBank did.
    if (move.cnr == -1 && move.toHeap == 'C') {
      for (int col = 0; col < 8; col++) {
        ArrayList<Card> al = cols.get(col);
        card = bank.remove(bank.size() - 1);
        card.heap = 'C';
        card.col = col;
        card.cX = B.mx[col];
        card.cY = al.size() * B.coldY[col] + B.colY[B.six];
        card.relocate(card.cX, card.cY);
        card.turn(true, false);
        card.toFront();
        al.add(card);
      }
      lastMove = move;
      return;
    }
    // remove from From Heap
    switch (move.fromHeap) {
      // A bank flip replays as six cards from the end of the bank onto previews 0..5, the same
      // order flipBank used.
      case 'B' -> {
        for (int col = 0; col < 6; col++) {
          card = bank.remove(bank.size() - 1);
          ArrayList<Card> al = preview.get(col);
          card.heap = 'P';
          card.col = col;
          card.cX = col * B.coldX[B.six] + B.prevX[B.six];
          card.cY = B.bankY[B.six];
          card.relocate(card.cX, card.cY);
          card.turn(true, false);
          card.toFront();
          al.add(card);
        }
      }
      case 'C' -> {
        ArrayList<Card> al = cols.get(move.fromCol);
        al.remove(card);
        B.adjustCardSpace(move.fromCol);
      }
      case 'D' -> {
        ArrayList<Card> al = dumps.get(move.fromCol);
        al.remove(card);
        cardsLeft++;
        M.scorePanel.setCleft();
      }
      case 'P' -> {
        ArrayList<Card> al = preview.get(move.fromCol);
        al.remove(card);
      }
    }
    // now add it to the To position
    switch (move.toHeap) {
      case 'C' -> {
        int col = move.toCol;
        ArrayList<Card> al = cols.get(col);
        card.heap = 'C';
        card.col = col;
        card.cX = B.mx[col];
        card.cY = al.size() * B.coldY[col] + B.colY[B.six];
        card.relocate(card.cX, card.cY);
        card.toFront();
        al.add(card);
        B.adjustCardSpace(col);
      }
      case 'D' -> {
        int col = move.toCol;
        ArrayList<Card> al = dumps.get(col);
        card.heap = 'D';
        card.col = col;
        if (col < 4) {
          card.cX = B.dumpX[B.six];
          card.cY = col * B.dumpdY[B.six] + B.colY[B.six];
        } else {
          card.cX = B.dumpX[B.six] + B.coldX[B.six];
          card.cY = (col - 4) * B.dumpdY[B.six] + B.colY[B.six];
        }
        card.relocate(card.cX, card.cY);
        card.toFront();
        al.add(card);
        cardsLeft--;
        M.scorePanel.setCleft();
      }
    }
    // lastMove is kept equal to moveList.get(moveNr), the entry just applied, so the next undo
    // reverses it.
    lastMove = move;
  }

  public void returnMark() {
    // markNr is a saved position in moveList. The board is walked back with undo or forward with
    // redo until moveNr equals it, and then the moveable cards are checked again.
    if (markNr < moveNr) {
      while (markNr < moveNr) {
        undoMove();
      }
    } else {
      while (moveNr < markNr) {
        redoMove();
      }
    }
    checkAll();
  }

  public void listMoves() {
    for (int i = 0; i < moveList.size(); i++) {
      Move m = moveList.get(i);
      // Prints every stored move and the current position to the console.
      System.out.println(String.format("Move nr %d: card=%d from=%c to=%c fCol=%d tCol=%d",
              m.nr, m.cnr, m.fromHeap, m.toHeap, m.fromCol, m.toCol));
    }
    System.out.println(String.format("moveList size=%d moveNr=%d", moveList.size(), moveNr));
  }
  //-------------------------------------------------------------------------------------- 

  
  public class Move {

    /**
     * Card number, or -1 for a bank flip that moves several cards at once.
     */
    int cnr;
    /**
     * Copies moveNr at construction time; addMove has already incremented it, so this is the
     * move's own index in moveList.
     */
    int nr;
    /**
     * Heaps are 'B' bank, 'C' column, 'P' preview and 'D' dump; the column fields index into that
     * heap's list.
     */
    char fromHeap;
    char toHeap;
    int fromCol;
    int toCol;

    public Move(char fheap, char theap, int fcol, int tcol, int cardnr) {
      nr = moveNr;
      cnr = cardnr;
      fromHeap = fheap;
      toHeap = theap;
      fromCol = fcol;
      toCol = tcol;
    }
  }
  //-------------------------------------------------------------------------------------- 
}
