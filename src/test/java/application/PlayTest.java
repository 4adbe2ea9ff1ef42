/*
 * Drives the program through the MainPane that FxTest.start builds, one test for each part of
 * play: opening, dealing, moving cards, flipping the bank, showing a card, dumping, walking the
 * moves, winning, quitting, statistics, help, exit, sound and video. Most tests wait for the
 * start-up animation to offer a new game, then lay out a small board of known cards with board and
 * put instead of playing a random deal. Mouse input is fired as events on the nodes, reads of
 * JavaFX state go through fx or run on the application thread, and waitFor polls for animations
 * and dialogs that finish later.
 */
package application;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javafx.animation.Animation;
import javafx.application.Platform;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.media.MediaView;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

/** One test for each job of playing a game, through MainPane as Main builds it. */
class PlayTest extends FxTest {

  /** Starts the program and waits for the offer of a new game. */
  void ready() {
    start();
    // newBtn appears only after the collect animation has ended, so a layout made after this is
    // not mixed with spread cards.
    waitFor(() -> M.newBtn.isVisible());
  }

  /** Lays out a board with one card in the bank, which keeps the game from being lost. */
  void layout(Runnable cards) {
    board(() -> {
      cards.run();
      // Card 1 C 13 has index 52 + 2 * 13 + 12 = 90 in origdeck; no test lays out a card of deck
      // 1, so it never clashes with a test's cards.
      put(card(1, 'C', 13), 'B', 0);
    });
  }

  @Test
  void startOpensAtThePositionAndSpreadsTheCards() {
    start();
    // A tolerance of half a pixel covers the stage's double coordinates.
    assertEquals(M.wPos.x, fx(M.stage::getX), 0.5);
    assertEquals(M.wPos.y, fx(M.stage::getY), 0.5);
    waitFor(() -> M.newBtn.isVisible());
    assertEquals(M.T.get(7), M.message.getText());
    assertFalse(M.quitBtn.isVisible());
    double dx = fx(() -> G.origdeck.get(1).getLayoutX() - G.origdeck.get(0).getLayoutX());
    assertEquals(G.B.spdX[3], dx, 0.01);
  }

  @Test
  void newGameDealsAndStartsTheClock() {
    play();
    assertFalse(M.newBtn.isVisible());
    assertTrue(M.quitBtn.isVisible());
    assertTrue(M.navPanel.isVisible());
    assertEquals(Animation.Status.RUNNING, G.eTimer.getStatus());
    // Under 5 allows for the clock having run while the deal was awaited.
    assertTrue(G.elapsedTime < 5);
    assertEquals(56, G.bank.size());
    int dealt = 0;
    for (int i = 0; i < 8; i++) dealt += G.cols.get(i).size() + G.dumps.get(i).size();
    for (List<Card> p : G.preview) dealt += p.size();
    // 56 in the bank plus 48 dealt makes all 104 cards of the two decks.
    assertEquals(48, dealt);
    assertEquals(Integer.toString(G.gamenr), M.scorePanel.gamenr.getText());
    assertEquals(Integer.toString(G.cardsLeft), M.scorePanel.cleft.getText());
    assertEquals(Integer.toString(G.score), M.scorePanel.score.getText());
    for (int c = 0; c < 8; c++) {
      List<Card> col = G.cols.get(c);
      // A column marker is visible exactly when its column's top card is moveable.
      if (!col.isEmpty()) assertEquals(col.get(col.size() - 1).moveable, G.B.cMarkers[c].isVisible());
    }
  }

  @Test
  void cardsMoveByDragAndDoubleClick() {
    ready();
    Card h5 = card(0, 'H', 5), h6 = card(0, 'H', 6), s9 = card(0, 'S', 9), d2 = card(0, 'D', 2);
    layout(() -> {
      put(h5, 'C', 0);
      put(h6, 'C', 1);
      put(s9, 'C', 2);
      put(d2, 'C', 3);
      put(card(0, 'D', 1), 'D', 3);
    });
    dragToColumn(h5, 1);
    // Lists run bottom to top, so h5 lies on h6 and is placed at that column's x.
    assertEquals(List.of(h6, h5), G.cols.get(1));
    assertEquals(fx(() -> G.B.mx[1]), fx(h5::getLayoutX), 0.01);

    double x = fx(s9::getLayoutX);
    dragToColumn(s9, 1);
    assertEquals(List.of(s9), G.cols.get(2));
    // A refused drop puts s9 back at its old x and sets message text 22.
    assertEquals(x, fx(s9::getLayoutX), 0.01);
    assertEquals(M.T.get(22), M.message.getText());

    doubleClick(d2);
    // d2 lands on d1 already in dump 3, at index 1.
    assertEquals(d2, G.dumps.get(3).get(1));
    assertTrue(G.cols.get(3).isEmpty());
  }

  @Test
  void theBankFlipsSixOntoThePreviewsAndTheLastEightOntoTheColumns() {
    ready();
    board(() -> {
      for (int v = 1; v <= 13; v++) put(card(0, 'H', v), 'B', 0);
      // The bank holds 14 cards, H01 to H13 with S01 on top at index 13.
      put(card(0, 'S', 1), 'B', 0);
    });
    click(G.bank.get(13));
    waitFor(this::idle);
    // Flipping six of the 14 leaves 8.
    assertEquals(8, G.bank.size());
    // the flip takes the bank from its top: S01 onto the first preview, then H13 down to H09
    assertEquals(List.of(card(0, 'S', 1)), G.preview.get(0));
    // Preview p gets the heart 14 - p: H13 on preview 1 down to H09 on preview 5.
    for (int p = 1; p < 6; p++) assertEquals(List.of(card(0, 'H', 14 - p)), G.preview.get(p));
    assertTrue(card(0, 'S', 1).turned);

    click(G.bank.get(7));
    waitFor(this::idle);
    assertTrue(G.bank.isEmpty());
    // Column c gets H(8 - c): H08 on column 0 down to H01 on column 7.
    for (int c = 0; c < 8; c++) assertEquals(List.of(card(0, 'H', 8 - c)), G.cols.get(c));
  }

  @Test
  void aRightPressTellsTheCardAndShowsABankCardUntilRelease() {
    ready();
    Card h5 = card(0, 'H', 5);
    layout(() -> put(h5, 'C', 0));
    mouse(h5, MouseEvent.MOUSE_PRESSED, MouseButton.SECONDARY, 1, 0, 0);
    // H05 has nr 4, its index in origdeck: 0 * 52 + 0 * 13 + 5 - 1.
    assertTrue(M.message.getText().startsWith("card=H05 nr=4 heap=C col=0"));
    Card bank = G.bank.get(0);
    mouse(bank, MouseEvent.MOUSE_PRESSED, MouseButton.SECONDARY, 1, 0, 0);
    assertTrue(bank.turned);
    mouse(bank, MouseEvent.MOUSE_RELEASED, MouseButton.SECONDARY, 1, 0, 0);
    assertFalse(bank.turned);
    assertEquals("", M.message.getText());
  }

  @Test
  void fittingCardsGoToTheDumpsByThemselvesOrByTheButton() {
    ready();
    Card h1 = card(0, 'H', 1), s6 = card(0, 'S', 6), s5 = card(0, 'S', 5), d1 = card(0, 'D', 1);
    layout(() -> {
      put(h1, 'C', 0);
      put(s6, 'C', 0);
      put(s5, 'C', 1);
      put(d1, 'P', 0);
      // autoDump is set inside the layout because board turns it off before running it.
      G.autoDump = true;
    });
    assertFalse(G.B.btnDump.isVisible());
    dragToColumn(s6, 1);
    waitFor(this::idle);
    assertEquals(List.of(h1), G.dumps.get(0));
    assertEquals(List.of(d1), G.dumps.get(3));
    // Moving s6 frees h1, and both h1 and the preview's d1 are dumped: 104 - 2 = 102.
    assertEquals(102, G.cardsLeft);

    Card c1 = card(0, 'C', 1);
    // board sets autoDump false again, so c1 waits for the button and goes to dump 2.
    board(() -> put(c1, 'C', 0));
    press(G.B.btnDump);
    waitFor(this::idle);
    assertEquals(List.of(c1), G.dumps.get(2));
  }

  @Test
  void theNavPanelWalksTheMoves() {
    ready();
    Card h5 = card(0, 'H', 5), h6 = card(0, 'H', 6), s2 = card(0, 'S', 2);
    layout(() -> {
      put(h5, 'C', 0);
      put(h6, 'C', 1);
      put(s2, 'C', 3);
    });
    NavPanel nav = M.navPanel;
    // A fresh move list has moveNr -1, so going back is disabled.
    assertTrue(nav.backBtn.isDisabled());
    dragToColumn(h5, 1);
    assertFalse(nav.backBtn.isDisabled());
    assertTrue(nav.forwardBtn.isDisabled());

    // run fires the button on the application thread and waits for it.
    run(nav.backBtn::fire);
    assertEquals(List.of(h5), G.cols.get(0));
    assertFalse(nav.forwardBtn.isDisabled());
    run(nav.forwardBtn::fire);
    assertEquals(List.of(h6, h5), G.cols.get(1));

    run(nav.markBtn::fire);
    dragToColumn(s2, 0);
    assertEquals(List.of(s2), G.cols.get(0));
    // Returning to the mark undoes the s2 move made after marking.
    run(nav.gomarkBtn::fire);
    assertEquals(List.of(s2), G.cols.get(3));
    // Resume redoes the list to its last state.
    run(nav.resumeBtn::fire);
    assertEquals(List.of(s2), G.cols.get(0));
    run(nav.resetBtn::fire);
    assertEquals(List.of(h5), G.cols.get(0));
    assertEquals(List.of(h6), G.cols.get(1));
    assertEquals(List.of(s2), G.cols.get(3));
    // After going back to the start, moveNr is -1 again.
    assertTrue(nav.resetBtn.isDisabled());

    // a new move after going back cuts off what could be redone
    dragToColumn(s2, 2);
    assertTrue(nav.forwardBtn.isDisabled());
    assertTrue(nav.resumeBtn.isDisabled());
  }

  @Test
  void theLastCardOnTheDumpsWinsAndTheCardsAreCollected() {
    ready();
    Card h13 = card(0, 'H', 13);
    layout(() -> {
      for (int v = 1; v <= 12; v++) put(card(0, 'H', v), 'D', 0);
      put(h13, 'C', 0);
    });
    // Each dumped card counted down from 104, leaving 92; setting 1 makes h13 the last card, so
    // its dump wins.
    run(() -> G.cardsLeft = 1);
    doubleClick(h13);
    waitFor(() -> G.game_state == Game.GAMEOVER);
    assertEquals(M.T.get(8), M.message.getText());
    assertEquals(1, G.wins);
    // A win adds 1 to the trend.
    assertEquals("1", G.wlTrend);
    assertFalse(M.quitBtn.isVisible());
    assertFalse(M.navPanel.isVisible());
    waitFor(() -> M.newBtn.isVisible());
    assertEquals(M.T.get(7), M.message.getText());
  }

  @Test
  void quitAsksAndEndsTheGameAsALoss() {
    ready();
    layout(() -> put(card(0, 'H', 5), 'C', 0));
    press(M.quitBtn);
    // The quit press starts goTimer, which ends in noMoves and its dialog; answering 18 restarts
    // the clock.
    answer(M.T.get(18));
    waitFor(() -> G.eTimer.getStatus() == Animation.Status.RUNNING);
    assertTrue(M.navPanel.isVisible());
    assertEquals(Game.PLAYING, G.game_state);

    press(M.quitBtn);
    answer(M.T.get(17));
    waitFor(() -> G.game_state == Game.GAMEOVER);
    assertEquals(M.T.get(9), M.message.getText());
    assertEquals(1, G.losses);
    // One loss from a fresh record gives a streak of -1.
    assertEquals(-1, G.currStreak);
  }

  @Test
  void statisticsShowTheFiguresAndResetClearsThem() {
    start();
    run(() -> {
      G.wins = 3;
      G.losses = 1;
      G.highScore = 1500;
      G.newHigh = true;
      G.wlTrend = "1101";
    });
    press(M.statBtn);
    StatDialog dlg = M.statDlg;
    assertTrue(dlg.isShowing());
    assertEquals(M.T.get(44), dlg.lblA.getText());
    assertEquals(M.T.get(54), dlg.h3Label.getText());
    // 3 * 100 / (3 + 1) = 75.
    assertEquals("75 %", dlg.h3Val.getText());
    assertEquals("1500" + M.T.get(57), dlg.a2Val.getText());
    assertEquals("1101", dlg.trend.getText());

    // reset blocks in showAndWait, so firing through run would wait for a dialog that answer has
    // not pressed yet; runLater leaves the test thread free to press it.
    Platform.runLater(dlg.resetBtn::fire);
    answer(M.T.get(17));
    waitFor(() -> G.wins == 0);
    assertEquals("", G.wlTrend);
    assertEquals("0", dlg.h1Val.getText());
  }

  @Test
  void aboutOpensHelpWhoseFlagSwitchesTheLanguage() {
    start();
    press(M.aboutBtn);
    assertTrue(M.aboutDlg.isShowing());
    assertEquals(M.T.get(41), M.aboutDlg.label2.getText());
    assertTrue(M.aboutDlg.label1.getText().contains(Game.VERSION));
    run(M.aboutDlg.helpBtn::fire);
    assertTrue(M.help.isShowing());
    // The help opens in the language of G, English for a fresh folder here.
    assertTrue(fx(M.help.engine::getLocation).endsWith("help_us.html"));
    press(M.help.hFlag);
    assertEquals(1, M.help.lang);
    assertTrue(fx(M.help.engine::getLocation).endsWith("help_sv.html"));
  }

  @Test
  void exitClosesEveryWindow() {
    start();
    press(M.aboutBtn);
    // No game is being played, so exit asks nothing and hides every window.
    press(M.exitBtn);
    assertTrue(fx(() -> Window.getWindows().stream().noneMatch(Window::isShowing)));
  }

  @Test
  void soundsPlayOnAThreadOfTheirOwn() throws Exception {
    start();
    // With wait true, play joins the thread, so it has ended on return; playFile catches a missing
    // audio line, so this holds without sound hardware.
    Thread t = G.sound.play(Game.S_CARD, true, G.volume);
    assertFalse(t.isAlive());
    assertNotSame(Thread.currentThread(), t);
  }

  @Test
  void aMissingVideoIsReportedAndNothingIsShown() {
    start();
    // A missing file fails when the media is made, before the view is added, and showVideo catches
    // it.
    run(() -> M.showVideo("no-such-video.mp4"));
    assertTrue(fx(() -> M.getChildren().stream().noneMatch(n -> n instanceof MediaView)));
  }
}
