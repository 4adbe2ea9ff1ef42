/*
 * Checks exit and the next start: the exit question during play, a saved game coming back with its
 * moves, mark, score and time, and settings written at exit taking effect again. A second start in
 * the same test reads what the first run left in dir. Presses that open a question are posted with
 * Platform.runLater so the test can go on to answer it.
 */
package application;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.animation.Animation;
import javafx.application.Platform;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.Test;

/** Exit with saving, the saved game restored and the settings kept, across two starts. */
class SaveTest extends FxTest {

  void flip() {
    click(G.bank.get(G.bank.size() - 1));
    waitFor(this::idle);
  }

  @Test
  void exitAsksDuringPlayAndCancelGoesOn() {
    play();
    // A close request is fired as the window's close button would; answering with entry 19 keeps
    // the window open and the game in play.
    Platform.runLater(() -> M.stage.fireEvent(new WindowEvent(M.stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
    answer(M.T.get(19));
    assertTrue(M.stage.isShowing());
    assertEquals(Game.PLAYING, G.game_state);

    Platform.runLater(() -> press(M.exitBtn));
    // Entry 18 closes the window without writing Algerian.game.
    answer(M.T.get(18));
    waitFor(() -> !M.stage.isShowing());
    assertFalse(Files.exists(dir.resolve("Algerian.game")));
  }

  @Test
  void aSavedGameIsRestoredWithItsMovesAndMark() throws Exception {
    play();
    flip();
    flip();
    run(M.navPanel.backBtn::fire);
    run(M.navPanel.markBtn::fire);
    run(M.navPanel.forwardBtn::fire);
    // Tracing the steps: last is the state after both flips, before the state before any flip, and
    // saved the state after the first flip, which is also where the mark was set.
    String last = heaps();
    run(M.navPanel.backBtn::fire);
    run(M.navPanel.backBtn::fire);
    String before = heaps();
    run(M.navPanel.forwardBtn::fire);
    String saved = heaps();
    int[] figures = fx(() -> {
      // Stopping the timer and updating the score fixes both figures here, for comparison after
      // the restart.
      G.eTimer.stop();
      G.updateScore();
      return new int[] {G.score, G.elapsedTime};
    });
    Platform.runLater(() -> press(M.exitBtn));
    // Entry 17 exits with saving, so the game file must exist afterwards.
    answer(M.T.get(17));
    waitFor(() -> !M.stage.isShowing());
    Path file = dir.resolve("Algerian.game");
    assertTrue(Files.exists(file));

    start();
    waitFor(() -> G.game_state == Game.PLAYING && idle());
    assertEquals(saved, heaps());
    assertEquals(M.T.get(95), M.message.getText());
    assertEquals(figures[0], G.score);
    // Elapsed time may be up to two seconds ahead, since the timer runs again after the restart.
    assertTrue(G.elapsedTime >= figures[1] && G.elapsedTime <= figures[1] + 2);
    assertEquals(Integer.toString(G.gamenr), M.scorePanel.gamenr.getText());
    assertEquals(Animation.Status.RUNNING, G.eTimer.getStatus());
    // The save file is removed once it has been read.
    assertFalse(Files.exists(file));
    Card top = G.preview.get(0).get(G.preview.get(0).size() - 1);
    assertEquals(G.B.prevX[3], fx(top::getLayoutX), 0.01);

    // Back, resume and gomark each reach their recorded state, so the whole move list and the mark
    // came through the save.
    run(M.navPanel.backBtn::fire);
    assertEquals(before, heaps());
    run(M.navPanel.resumeBtn::fire);
    assertEquals(last, heaps());
    run(M.navPanel.gomarkBtn::fire);
    assertEquals(saved, heaps());
  }

  @Test
  void theSettingsWrittenAtExitAreInForceAtTheNextStart() {
    start();
    waitFor(() -> M.newBtn.isVisible());
    // Every value set here differs from its default, so each can be seen coming back after the
    // second start.
    run(() -> {
      G.lang = 1;
      G.wins = 4;
      G.highScore = 1700;
      G.wlTrend = "0110";
      G.soundSw = false;
      G.volume = -12.5f;
      G.markSw = false;
      G.autoDump = false;
      G.deckName = "deck_01";
      G.backName = "B12";
      M.stage.setX(210);
      M.stage.setY(120);
      G.endCleanup();  // what the shutdown hook runs at exit
    });

    start();
    assertEquals(1, G.lang);
    assertEquals(M.T.ts[0], M.T.get(0));
    assertEquals(4, G.wins);
    assertEquals(1700, G.highScore);
    assertEquals("0110", G.wlTrend);
    assertFalse(G.soundSw);
    assertEquals(-12.5f, G.volume);
    assertFalse(G.markSw);
    assertFalse(G.autoDump);
    assertTrue(G.B.btnDump.isVisible());
    // Size index 3 and background 14 come back as well, though this test sets neither.
    assertEquals(3, M.six);
    assertEquals(14, G.bgnr);
    assertEquals(210, fx(M.stage::getX), 0.5);
    assertEquals(120, fx(M.stage::getY), 0.5);
    assertEquals(M.quitImg[1], M.quitBtn.getImage());
  }

  @Test
  void aConfigOfTwoLinesKeepsTheDefaults() throws Exception {
    // Only two lines give language 1 and size index 2; every later setting keeps its default, such
    // as sound and auto-dump on, no wins and the window's x at 40.
    Files.writeString(dir.resolve("Algerian.cfg"), "1;\n2\n");
    start();
    assertEquals(1, G.lang);
    assertEquals(2, M.six);
    assertEquals(M.sfarr[2], M.sf);
    assertTrue(G.soundSw);
    assertTrue(G.autoDump);
    assertEquals(0, G.wins);
    assertEquals(40, M.wPos.x);
  }
}
