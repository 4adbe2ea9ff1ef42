package application;

import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.animation.Animation;
import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/** Starts the toolkit once, builds MainPane the way Main does and drives it as a player would. */
abstract class FxTest {

  @TempDir Path dir;
  MainPane M;
  Game G;

  @BeforeAll
  static void toolkit() {
    try {
      Platform.startup(() -> {});
    } catch (IllegalStateException started) {
    }
    Platform.setImplicitExit(false);
  }

  static <V> V fx(Callable<V> call) {
    FutureTask<V> task = new FutureTask<>(call);
    if (Platform.isFxApplicationThread()) task.run();
    else Platform.runLater(task);
    try {
      return task.get(30, TimeUnit.SECONDS);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  static void run(Runnable r) {
    fx(() -> { r.run(); return null; });
  }

  static void waitFor(BooleanSupplier cond) {
    for (int i = 0; i < 400; i++) {
      if (fx(cond::getAsBoolean)) return;
      try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
    }
    fail("timed out");
  }

  /** Main's way: a stage, MainPane on it with the folder argument, the title, show. */
  MainPane start() {
    M = fx(() -> {
      MainPane m = new MainPane(dir.toString(), new Stage());
      m.stage.setTitle("Algerian");
      m.stage.show();
      return m;
    });
    G = M.G;
    return M;
  }

  boolean idle() {
    for (Animation a : new Animation[] {G.dealTimer, G.restartTimer, G.moveTimer, G.mTimer, G.dumpTimer, G.goTimer})
      if (a.getStatus() != Animation.Status.STOPPED) return false;
    return true;
  }

  /** Starts the program and a new game, and waits until the deal is over. */
  void play() {
    start();
    waitFor(() -> M.newBtn.isVisible());
    press(M.newBtn);
    waitFor(() -> G.game_state == Game.PLAYING && idle());
  }

  /** The card of deck 0 or 1 with that suit and value. */
  Card card(int deck, char suit, int value) {
    return G.origdeck.get(deck * 52 + "HSCD".indexOf(suit) * 13 + value - 1);
  }

  /** Empties the board, lays out cards with put, then lets the game check it while PLAYING. */
  void board(Runnable layout) {
    run(() -> {
      G.autoDump = false;
      G.B.boardInit();
      G.cardsLeft = 104;
      G.moveList.clear();
      G.moveNr = G.markNr = -1;
      G.lastMove = null;
      M.navPanel.setVisible(true);
      M.newBtn.setVisible(false);
      M.quitBtn.setVisible(true);
      layout.run();
      G.game_state = Game.PLAYING;
      M.navPanel.setButtons();
      G.checkAll();
    });
  }

  /** Puts a card on top of a heap at the place the game gives it. */
  void put(Card c, char heap, int col) {
    BoardPane B = G.B;
    int six = B.six;
    ArrayList<Card> list = switch (heap) {
      case 'C' -> G.cols.get(col);
      case 'P' -> G.preview.get(col);
      case 'D' -> G.dumps.get(col);
      default -> G.bank;
    };
    c.heap = heap;
    c.col = col;
    c.cX = switch (heap) {
      case 'C' -> B.mx[col];
      case 'P' -> col * B.coldX[six] + B.prevX[six];
      case 'D' -> B.dumpX[six] + (col < 4 ? 0 : B.coldX[six]);
      default -> B.colX[six];
    };
    c.cY = switch (heap) {
      case 'C' -> B.colY[six] + list.size() * B.coldY[col];
      case 'D' -> (col % 4) * B.dumpdY[six] + B.colY[six];
      default -> B.bankY[six];
    };
    c.relocate(c.cX, c.cY);
    c.turn(heap != 'B', true);
    c.toFront();
    list.add(c);
    if (heap == 'D') G.cardsLeft--;
  }

  /** The cards of every heap by number, and the counts and move position, for comparing states. */
  String heaps() {
    return fx(() -> {
      StringBuilder b = new StringBuilder("B" + nrs(G.bank));
      for (List<Card> l : G.cols) b.append(" C").append(nrs(l));
      for (List<Card> l : G.preview) b.append(" P").append(nrs(l));
      for (List<Card> l : G.dumps) b.append(" D").append(nrs(l));
      return b + " left=" + G.cardsLeft + " nr=" + G.gamenr + " moves=" + G.moveList.size()
          + " at=" + G.moveNr + " mark=" + G.markNr;
    });
  }

  static String nrs(List<Card> cards) {
    return cards.stream().map(c -> Integer.toString(c.nr)).toList().toString();
  }

  static void mouse(Node n, EventType<MouseEvent> type, MouseButton b, int clicks, double dx, double dy) {
    run(() -> {
      Point2D p = n.localToScene(n.getLayoutBounds().getWidth() / 2, n.getLayoutBounds().getHeight() / 2);
      double x = p.getX() + dx, y = p.getY() + dy;
      Event.fireEvent(n, new MouseEvent(type, x, y, x, y, b, clicks, false, false, false, false,
          b == MouseButton.PRIMARY, false, b == MouseButton.SECONDARY, false, false, false, null));
    });
  }

  static void press(Node n) {
    mouse(n, MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY, 1, 0, 0);
  }

  static void click(Node n) {
    press(n);
    mouse(n, MouseEvent.MOUSE_RELEASED, MouseButton.PRIMARY, 1, 0, 0);
  }

  static void doubleClick(Node n) {
    press(n);
    mouse(n, MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY, 2, 0, 0);
    mouse(n, MouseEvent.MOUSE_RELEASED, MouseButton.PRIMARY, 2, 0, 0);
  }

  /** Drags a card so that its top left corner lands on x, y of the board. */
  void drag(Card c, double x, double y) {
    press(c);
    double dx = x - fx(c::getLayoutX), dy = y - fx(c::getLayoutY);
    mouse(c, MouseEvent.MOUSE_DRAGGED, MouseButton.PRIMARY, 1, dx, dy);
    mouse(c, MouseEvent.MOUSE_RELEASED, MouseButton.PRIMARY, 1, dx, dy);
  }

  /** Drags a card onto a column. */
  void dragToColumn(Card c, int col) {
    drag(c, G.B.mx[col], G.B.colY[G.B.six] + 40);
  }

  /** Presses the button of a confirmation dialog that shows the given answer. */
  static void answer(String text) {
    waitFor(() -> dialogButton(text) != null);
    run(() -> dialogButton(text).fire());
  }

  static Button dialogButton(String text) {
    for (Window w : Window.getWindows()) {
      if (w.isShowing() && w.getScene().getRoot().lookup(".dialog-pane") instanceof DialogPane dp) {
        for (ButtonType bt : dp.getButtonTypes())
          if (bt.getText().equals(text)) return (Button) dp.lookupButton(bt);
      }
    }
    return null;
  }
}
