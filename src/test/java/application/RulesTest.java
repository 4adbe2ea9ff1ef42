/*
 * Checks the game's rules by arranging a board, dropping or clicking cards and then reading the
 * heaps, counters and state. Each test starts the application fresh and builds its own layout with
 * board and put. It then drives the game through dropCard, checkAll, recordState and the undo,
 * redo, mark and navigation calls, and asserts on the column, dump, preview and bank lists. Calls
 * that touch the game or its nodes go through run or fx, and waitFor with idle lets a flip settle
 * before positions or heaps are read.
 */
package application;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules that playing rests on: drops, the end of a game, the record, undo and redo. */
class RulesTest extends FxTest {

  @BeforeEach
  void ready() {
    // The new-game button becoming visible is taken as the sign that start-up is over; each test
    // arranges its own board after this.
    start();
    waitFor(() -> M.newBtn.isVisible());
  }

  /** Drops a card at x, y of the board as a drag would, and tells whether the game took it. */
  boolean drop(Card c, double x, double y) {
    // Sets the dragged card and copies its current cX, cY into sX, sY, as a drag that began where
    // the card lies would leave them; the result is whatever dropCard returns for the point x, y.
    return fx(() -> {
      G.dCard = c;
      c.sX = c.cX;
      c.sY = c.cY;
      return G.dropCard(x, y);
    });
  }

  boolean dropOnColumn(Card c, int col) {
    // Entry 3 of colY is the same entry the other tests compare live positions against, so 40
    // below it falls inside the column on the board in use.
    return drop(c, G.B.mx[col], G.B.colY[3] + 40);
  }

  @Test
  void columnsTakeTheSameSuitOneUpOrDownWithAceAndKingWrapping() {
    // Columns 0 to 3 end in H5, H13, H1 and S5, column 4 stays empty and clubs fill 5 to 7; the
    // hearts and the spade in the previews are the cards being dropped.
    Card h4 = card(1, 'H', 4), h1 = card(1, 'H', 1), h13 = card(1, 'H', 13), s12 = card(0, 'S', 12);
    board(() -> {
      put(card(0, 'H', 5), 'C', 0);
      put(card(0, 'H', 13), 'C', 1);
      put(card(0, 'H', 1), 'C', 2);
      put(card(0, 'S', 5), 'C', 3);
      put(card(0, 'C', 3), 'C', 5);
      put(card(0, 'C', 7), 'C', 6);
      put(card(0, 'C', 11), 'C', 7);
      put(h4, 'P', 0);
      put(h1, 'P', 1);
      put(h13, 'P', 2);
      put(s12, 'P', 3);
      put(card(1, 'C', 9), 'B', 0);
    });
    // H4 on S5 fails for suit and H4 on H13 fails because 13 is neither 3 nor 5; a refused card
    // stays as the only card of preview 0.
    assertFalse(dropOnColumn(h4, 3), "another suit");
    assertFalse(dropOnColumn(h4, 1), "not one up or down");
    assertEquals(List.of(h4), G.preview.get(0));
    // On H5 the four fits as one down, and dropping it again on the column it now tops must fail.
    assertTrue(dropOnColumn(h4, 0));
    assertFalse(dropOnColumn(h4, 0), "its own column");
    // Values wrap, so 1 and 13 count as neighbours both ways: H1 goes onto H13 and H13 onto H1.
    assertTrue(dropOnColumn(h1, 1), "an ace on a king");
    assertTrue(dropOnColumn(h13, 2), "a king on an ace");
    assertTrue(dropOnColumn(s12, 4), "any card on an empty column");
    assertEquals(h13, G.cols.get(2).get(1));
    assertFalse(drop(card(0, 'D', 13), 400, 450), "nothing goes onto the previews");
  }

  @Test
  void dumpsBuildUpFromTheAceAndDownFromTheKing() {
    Card h1 = card(0, 'H', 1), h2 = card(0, 'H', 2), h13 = card(0, 'H', 13), s3 = card(0, 'S', 3);
    board(() -> {
      put(h2, 'C', 0);
      put(h1, 'C', 1);
      put(h13, 'C', 2);
      put(s3, 'C', 3);
      put(card(1, 'C', 9), 'B', 0);
    });
    // Both points lie in the dump row, and the asserts show a card goes to whichever dump fits it,
    // not only the one under the point: H1 lands in dump 0 and H13 in dump 4.
    double left = G.B.dumpX[3], right = G.B.dumpX[3] + G.B.coldX[3];
    // H2 has no ace to build on yet, and S3 can neither start an upward dump nor a downward one.
    assertFalse(drop(h2, left, 100), "the upward dump starts with the ace");
    assertFalse(drop(s3, right, 100));
    assertTrue(drop(h1, left, 100));
    assertEquals(List.of(h1), G.dumps.get(0));
    assertTrue(drop(h13, left, 100), "a king falls back on the downward dump");
    assertEquals(List.of(h13), G.dumps.get(4));
    assertTrue(drop(h2, right, 100), "a two falls back on the upward dump");
    assertEquals(List.of(h1, h2), G.dumps.get(0));
    // Three cards have been dumped, so 104 becomes 101.
    assertEquals(101, G.cardsLeft);
    assertEquals(Integer.toString(G.score), M.scorePanel.score.getText());
  }

  @Test
  void aGameIsWonWithAllCardsDumpedAndLostWithNoMoveAndNoBank() {
    // tops of one suit apart by more than one, none of which fits an empty dump
    Runnable blocked = () -> {
      // Columns 0 to 3 get the fives of H, S, C, D and columns 4 to 7 the nines of the same suits,
      // so each suit's two tops are four apart and none is an ace or king that could start a dump.
      for (int c = 0; c < 8; c++) put(card(0, "HSCD".charAt(c % 4), c < 4 ? 5 : 9), 'C', c);
    };
    board(() -> {
      blocked.run();
      put(card(1, 'H', 7), 'B', 0);
    });
    // With a card left in the bank a flip is still possible, so the game is not lost.
    assertEquals(Game.PLAYING, G.game_state, "the bank can still be flipped");
    board(() -> {
      blocked.run();
      G.cols.get(7).clear();
    });
    assertEquals(Game.PLAYING, G.game_state, "an empty column takes any card");
    // No bank card, no empty column and no fitting top gives LOSS, which later turns into GAMEOVER
    // with one loss counted.
    board(blocked);
    assertEquals(Game.LOSS, G.game_state);
    waitFor(() -> G.game_state == Game.GAMEOVER);
    assertEquals(1, G.losses);

    board(() -> put(card(0, 'H', 5), 'C', 0));
    // checkAll with cardsLeft at zero declares a win whatever the board still holds.
    run(() -> {
      G.cardsLeft = 0;
      G.checkAll();
    });
    assertEquals(Game.WIN, G.game_state);
  }

  @Test
  void theRecordKeepsStreaksHighScoreAndTrend() {
    run(() -> {
      G.score = 1200;
      G.game_state = Game.WIN;
      // The first win sets the high score without flagging it as new; only the later 1500 beats a
      // stored one.
      G.recordState();
      assertFalse(G.newHigh, "the first high score is no record");
      G.score = 1500;
      G.recordState();
      assertTrue(G.newHigh);
      G.game_state = Game.LOSS;
      G.score = 900;
      G.recordState();
      G.recordState();
    });
    assertEquals(1500, G.highScore);
    // After a loss lastScore reads 0, not the 900 set before recording.
    assertEquals(0, G.lastScore);
    assertEquals(2, G.winStreak);
    assertEquals(2, G.lossStreak);
    // currStreak counts losses as negative, so two losses in a row give -2.
    assertEquals(-2, G.currStreak);
    // The trend keeps one character per game in play order, 1 for each win and 0 for each loss.
    assertEquals("1100", G.wlTrend);
    run(() -> {
      for (int i = 0; i < 100; i++) G.recordState();
    });
    // After 104 results the trend is cut to its last 100 characters, while lossStreak keeps
    // counting to 102.
    assertEquals(100, G.wlTrend.length());
    assertEquals(102, G.lossStreak);
  }

  @Test
  void undoAndRedoRestoreMovesDumpsAndFlips() {
    Card h5 = card(0, 'H', 5), h6 = card(0, 'H', 6), h1 = card(0, 'H', 1);
    board(() -> {
      put(h5, 'C', 0);
      put(h6, 'C', 1);
      put(h1, 'P', 0);
      for (int i = 0; i < 10; i++) put(card(1, 'S', 1 + i), 'B', 0);
    });
    assertTrue(dropOnColumn(h5, 1));
    assertTrue(drop(h1, G.B.dumpX[3], 100));
    run(G::flipBank);
    waitFor(this::idle);
    // A copy of the bank after the flip, to compare with once the flip is redone.
    List<Card> bank = List.copyOf(G.bank);

    // Undoing the flip puts S10 back as the bank's last card, face down, and empties preview 0.
    run(G::undoMove);
    assertEquals(10, G.bank.size());
    assertEquals(card(1, 'S', 10), G.bank.get(9));
    assertFalse(card(1, 'S', 10).turned);
    assertTrue(G.preview.get(0).isEmpty());
    // Undoing the dump returns H1 to preview 0 and cardsLeft to 104.
    run(G::undoMove);
    assertEquals(List.of(h1), G.preview.get(0));
    assertTrue(G.dumps.get(0).isEmpty());
    assertEquals(104, G.cardsLeft);
    run(G::undoMove);
    assertEquals(List.of(h5), G.cols.get(0));
    // With all three moves undone moveNr is -1, so the first move is number 0.
    assertEquals(-1, G.moveNr);

    run(G::redoAllMoves);
    assertEquals(List.of(h6, h5), G.cols.get(1));
    assertEquals(List.of(h1), G.dumps.get(0));
    assertEquals(bank, G.bank);
    assertEquals(List.of(card(1, 'S', 10)), G.preview.get(0));
    assertTrue(card(1, 'S', 10).turned);

    run(() -> {
      // Mark 0 is the state after the first move: H5 on H6 and H1 not yet dumped.
      G.markNr = 0;
      G.returnMark();
    });
    assertEquals(0, G.moveNr);
    assertEquals(List.of(h1), G.preview.get(0));
    assertEquals(List.of(h6, h5), G.cols.get(1));
  }

  @Test
  void theLastFlipIsUndoneAndRedoneWithTheNavPanel() {
    board(() -> {
      put(card(0, 'H', 5), 'C', 0);
      put(card(1, 'H', 1), 'B', 0);
      for (int v = 1; v <= 13; v++) put(card(1, 'S', v), 'B', 0);
    });
    // Clicking the top of a 14-card bank flips it; the second click on card 7 puts S7 as the
    // second card of column 0.
    click(G.bank.get(13));
    waitFor(this::idle);
    String before = heaps();
    List<Card> bank = List.copyOf(G.bank);
    click(G.bank.get(7));
    waitFor(this::idle);
    String after = heaps();
    assertEquals(card(1, 'S', 7), G.cols.get(0).get(1));

    run(M.navPanel.backBtn::fire);
    // After back the heaps match the state before the second click except the moves figure, which
    // stays at 2.
    assertEquals(before.replace("moves=1", "moves=2"), heaps());
    assertEquals(bank, G.bank);
    assertFalse(bank.get(7).turned);
    // The undone card returns to the bank row at entry 3, face down; forward puts it back coldY[0]
    // below the column's first card.
    assertEquals(G.B.bankY[3], fx(bank.get(7)::getLayoutY), 0.01);
    run(M.navPanel.forwardBtn::fire);
    assertEquals(after, heaps());
    assertTrue(bank.get(7).turned);
    assertEquals(G.B.colY[3] + G.B.coldY[0], fx(bank.get(7)::getLayoutY), 0.01);

    // Reset goes back to before any move, all 14 cards in the bank and moveNr -1, and resume
    // returns to the latest state.
    run(M.navPanel.resetBtn::fire);
    assertEquals(14, G.bank.size());
    assertEquals(-1, G.moveNr);
    run(M.navPanel.resumeBtn::fire);
    assertEquals(after, heaps());
    run(G.B::adjustColumns);
  }
}
