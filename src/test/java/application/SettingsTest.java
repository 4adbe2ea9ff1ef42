/*
 * Checks the settings dialog by firing its own buttons, boxes and choices and reading back the
 * game fields and main-window nodes they change. open starts the application, waits for start-up
 * and presses the settings button, handing the dialog to the test. Covered are the language,
 * markers, sound and auto-dump switches, the deck, back and background lists built from the res
 * folders, and the board size.
 */
package application;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;

import org.junit.jupiter.api.Test;

/** The settings dialog, through its own controls on the main window. */
class SettingsTest extends FxTest {

  SettingsDialog open() {
    start();
    waitFor(() -> M.newBtn.isVisible());
    press(M.settingsBtn);
    assertTrue(M.settingsDlg.isShowing());
    return M.settingsDlg;
  }

  static String tip(javafx.scene.Node n) {
    // Reads the tooltip stored in the node's properties under the key Tooltip.install uses; a node
    // without one makes getText fail with a NullPointerException.
    return ((Tooltip) n.getProperties().get("javafx.scene.control.Tooltip")).getText();
  }

  @Test
  void theLanguageChangesTooltipsScorePanelAndCaptions() {
    SettingsDialog dlg = open();
    // Language button 1 changes every caption at once: tooltips, score panel text, quit image and
    // the dialog's own title and size buttons.
    run(dlg.langBtn[1]::fire);
    assertEquals(1, G.lang);
    assertEquals(M.T.ts[0], tip(M.newBtn));
    assertEquals(M.T.ts[59], tip(M.navPanel.backBtn));
    assertEquals(M.T.ts[64], M.scorePanel.txt1.getText());
    assertEquals(M.quitImg[1], M.quitBtn.getImage());
    assertEquals(M.T.ts[26], dlg.getTitle());
    assertEquals(M.T.ts[98], dlg.sizeBtn[0].getText());
    run(dlg.closeBtn::fire);
    assertFalse(dlg.isShowing());
  }

  @Test
  void markersOffHidesThemAllAndOnShowsThemAgain() {
    SettingsDialog dlg = open();
    board(() -> {
      put(card(0, 'H', 5), 'C', 0);
      put(card(0, 'H', 6), 'P', 0);
      put(card(1, 'C', 9), 'B', 0);
    });
    assertTrue(G.B.cMarkers[0].isVisible());
    // Turning markers off hides all 8 column, 8 dump and 6 preview markers, and turning them on
    // again shows them.
    run(dlg.markBox::fire);
    assertFalse(G.markSw);
    for (int i = 0; i < 8; i++) {
      assertFalse(G.B.cMarkers[i].isVisible());
      assertFalse(G.B.dMarkers[i].isVisible());
      if (i < 6) assertFalse(G.B.pMarkers[i].isVisible());
    }
    run(dlg.markBox::fire);
    assertTrue(G.B.cMarkers[0].isVisible());
    assertTrue(G.B.pMarkers[0].isVisible());
  }

  @Test
  void autoDumpOnSendsAFittingTopCardToItsDump() {
    SettingsDialog dlg = open();
    Card s1 = card(0, 'S', 1);
    board(() -> {
      put(s1, 'C', 2);
      put(card(1, 'C', 9), 'B', 0);
    });
    // btnDump is made visible by hand so the test can see auto-dump hide it.
    run(() -> G.B.btnDump.setVisible(true));
    run(dlg.soundBox::fire);
    assertFalse(G.soundSw);
    run(dlg.dumpBox::fire);  // the dialog opened with auto-dump on, and board turned it off
    // Turning auto-dump back on sends S1, the top of column 2, to dump 1.
    run(dlg.dumpBox::fire);
    waitFor(this::idle);
    assertTrue(G.autoDump);
    assertFalse(G.B.btnDump.isVisible());
    assertEquals(List.of(s1), G.dumps.get(1));
  }

  @Test
  void deckBackAndBackgroundListWhatTheFoldersHold() throws Exception {
    // A copy of deck_01 as deck_test, a back B99 and a background bg99 are made in res before the
    // dialog opens so its lists pick them up; finally deletes them whatever the outcome.
    Path deck = Path.of("res/deck_test"), back = Path.of("res/backs/B99.png"), bg = Path.of("res/bg99.jpg");
    try {
      Files.createDirectories(deck);
      try (var files = Files.list(Path.of("res/deck_01"))) {
        for (Path f : files.toList()) Files.copy(f, deck.resolve(f.getFileName()));
      }
      Files.copy(Path.of("res/backs/B12.png"), back);
      Files.copy(Path.of("res/bg14.jpg"), bg);
      SettingsDialog dlg = open();
      assertEquals(List.of("deck_01", "deck_test"), dlg.deckBox.getItems());
      Card c = G.origdeck.get(0);
      // The first card is turned face up so its front image can be compared after the deck
      // changes.
      Image front = fx(() -> { c.turn(true, true); return c.getImage(); });
      run(() -> dlg.deckBox.setValue("deck_test"));
      assertEquals("deck_test", G.deckName);
      assertNotSame(front, c.getImage());
      // The card now shows deck_test's H01.png, a new Image object rather than the old one.
      assertTrue(c.getImage().getUrl().endsWith("deck_test/H01.png"));

      Card down = G.origdeck.get(1);
      run(() -> dlg.backBox.setValue("B99"));
      assertEquals("B99", G.backName);
      assertTrue(down.getImage().getUrl().endsWith("backs/B99.png"));

      // The background box takes only the number, 99, and loads bg99.jpg.
      run(() -> dlg.bgBox.setValue("99"));
      assertEquals(99, G.bgnr);
      assertTrue(M.background.getImage().getUrl().endsWith("bg99.jpg"));
    } finally {
      try (var files = Files.list(deck)) {
        for (Path f : files.toList()) Files.delete(f);
      }
      Files.delete(deck);
      Files.delete(back);
      Files.delete(bg);
    }
  }

  @Test
  void aSizeChangeKeepsEveryCardOnItsHeapAtTheNewPlaces() {
    SettingsDialog dlg = open();
    press(M.newBtn);
    waitFor(() -> G.game_state == Game.PLAYING && idle());
    String heaps = heaps();
    // Size button 0 moves and rescales every card but keeps each on its heap, so heaps() is
    // unchanged while the bank card sits at colX[0], bankY[0] with width cardW[0].
    run(dlg.sizeBtn[0]::fire);
    assertEquals(0, M.six);
    assertEquals(M.sfarr[0], M.sf);
    assertEquals(heaps, heaps());
    BoardPane B = G.B;
    Card bank = G.bank.get(0);
    assertEquals(B.colX[0], bank.getLayoutX(), 0.01);
    assertEquals(B.bankY[0], bank.getLayoutY(), 0.01);
    assertEquals(B.cardW[0], bank.getFitWidth(), 0.01);
    for (int c = 0; c < 8; c++) {
      if (!G.cols.get(c).isEmpty()) assertEquals(B.mx[c], G.cols.get(c).get(0).getLayoutX(), 0.01);
    }
    // The scene width becomes winW times the size-0 factor, and window controls move with it,
    // newBtn to 20 times that factor.
    assertEquals(M.winW * M.sfarr[0], fx(() -> M.stage.getScene().getWidth()), 1);
    assertEquals(20 * M.sfarr[0], M.newBtn.getLayoutX(), 0.01);
  }
}
