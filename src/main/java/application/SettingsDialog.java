/*
 * The settings window: language, column markers, auto-dump, sound, card deck, card backs,
 * background and window size. Each choice takes effect at once through the board, the game and
 * the main window. The decks, backs and backgrounds offered are those that the resource folder
 * holds, so one added there can be chosen.
 */
package application;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * The controls are filled from Game and MainPane once, in the constructor; setTexts later changes
 * only their captions.
 */
public class SettingsDialog extends Stage {

	MainPane M;
	Game G;
	BoardPane B;
	Texts T;

	Label langLbl = new Label(), soundLbl = new Label(), deckLbl = new Label(), backLbl = new Label();
	Label bgLbl = new Label(), sizeLbl = new Label();
	Label deckChoose = new Label(), backChoose = new Label(), bgChoose = new Label();
	RadioButton[] langBtn = {new RadioButton("English"), new RadioButton("Svenska")};
	CheckBox markBox = new CheckBox(), dumpBox = new CheckBox(), soundBox = new CheckBox();
	ChoiceBox<String> deckBox = new ChoiceBox<>(), backBox = new ChoiceBox<>(), bgBox = new ChoiceBox<>();
	RadioButton[] sizeBtn = {new RadioButton(), new RadioButton(), new RadioButton(), new RadioButton()};
	Button closeBtn = new Button();

	//==============
	public SettingsDialog(MainPane mainPane) {
	//==============
		super(StageStyle.UTILITY);
		M = mainPane;
		G = mainPane.G;
		B = mainPane.B;
		T = mainPane.T;
		initOwner(M.stage);
		setResizable(false);

		// Only two language buttons exist, so Math.min puts any language number above 1 on the
		// second one: a lang of 2 selects Svenska.
		group(langBtn, Math.min(G.lang, 1));
		// M.six must lie from 0 to 3, the indexes of the four size buttons and of M.sfarr.
		group(sizeBtn, M.six);
		markBox.setSelected(G.markSw);
		dumpBox.setSelected(G.autoDump);
		soundBox.setSelected(G.soundSw);
		// Deck entries are the names in reslib that begin with deck, kept whole because the group
		// spans the entire pattern.
		deckBox.getItems().setAll(list(M.reslib, "(deck.*)"));
		deckBox.setValue(G.deckName);
		// Backs are the PNG files in reslib/backs, listed without their ending: red.png would be
		// offered as red.
		backBox.getItems().setAll(list(M.reslib + "backs", "(.+)\\.png"));
		backBox.setValue(G.backName);
		// Backgrounds are offered by number: bg3.jpg gives 3, which the bgBox handler parses back
		// into G.newbgnr.
		bgBox.getItems().setAll(list(M.reslib, "bg(\\d+)\\.jpg"));
		bgBox.setValue(Integer.toString(G.bgnr));
		for (Label caption : new Label[] {langLbl, soundLbl, deckLbl, backLbl, bgLbl, sizeLbl}) {
			caption.getStyleClass().add("caption");
		}

		for (int i = 0; i < 2; i++) {
			// A copy of i is needed because the lambda cannot capture the loop variable itself.
			int lang = i;
			langBtn[i].setOnAction(e -> {
				B.changeLang(lang);
				// The captions of this window are read again from T after the board has changed
				// the language.
				setTexts();
			});
		}
		markBox.setOnAction(e -> {
			G.markSw = markBox.isSelected();
			// Turning the markers off clears them at once; turning them on leaves their placing to
			// G.checkAll.
			if (!G.markSw) B.clearMarkers();
			else G.checkAll();
		});
		dumpBox.setOnAction(e -> {
			G.autoDump = dumpBox.isSelected();
			// The dump button is shown only while automatic dumping is off, and switching it on
			// runs one dump at once, but only while a game is played.
			B.btnDump.setVisible(!G.autoDump);
			if (G.autoDump && G.game_state == Game.PLAYING) G.autoDump();
		});
		soundBox.setOnAction(e -> G.soundSw = soundBox.isSelected());
		deckBox.setOnAction(e -> B.changeDeck(deckBox.getValue()));
		backBox.setOnAction(e -> B.changeBack(backBox.getValue()));
		bgBox.setOnAction(e -> {
			// The items are digit strings taken from the file names, so parseInt gets a number
			// here; showBackground then loads the picture and copies newbgnr into bgnr.
			G.newbgnr = Integer.parseInt(bgBox.getValue());
			M.showBackground();
		});
		for (int i = 0; i < 4; i++) {
			int six = i;
			// Each button keeps its own index through the copy six.
			sizeBtn[i].setOnAction(e -> resize(six));
		}
		// Hiding keeps this instance, which MainPane shows again on the next press.
		closeBtn.setOnAction(e -> hide());

		VBox box = new VBox(8,
				new HBox(12, langLbl, langBtn[0], langBtn[1]), markBox, dumpBox,
				soundLbl, soundBox,
				deckLbl, new HBox(12, deckChoose, deckBox),
				backLbl, new HBox(12, backChoose, backBox),
				bgLbl, new HBox(12, bgChoose, bgBox),
				sizeLbl, new HBox(12, sizeBtn),
				closeBtn);
		box.setStyle("-fx-padding: 16;");
		Scene scene = new Scene(box);
		scene.getStylesheets().add(getClass().getResource("application.css").toExternalForm());
		setScene(scene);
		setTexts();
	}

	//==============
	private void group(RadioButton[] btns, int selected) {
	//==============
		ToggleGroup group = new ToggleGroup();
		// One ToggleGroup for each row, so selecting a button clears the others in that row.
		for (RadioButton btn : btns) btn.setToggleGroup(group);
		btns[selected].setSelected(true);
	}

	//==============
	private List<String> list(String folder, String regex) {  // the names in folder that match
	//==============
		List<String> names = new ArrayList<>();
		// File.list gives null when the folder is missing or cannot be read, and the list then
		// stays empty.
		String[] files = new File(folder).list();
		if (files != null) {
			for (String file : files) {
				// matches needs the whole name to fit, and group 1 is the part the pattern
				// brackets.
				Matcher m = Pattern.compile(regex).matcher(file);
				if (m.matches()) names.add(m.group(1));
			}
		}
		// Names are sorted as strings.
		Collections.sort(names);
		return names;
	}

	//==============
	public void setTexts() {  // the captions in the present language
	//==============
		setTitle(T.get(26));
		langLbl.setText(T.get(27));
		markBox.setText(T.get(28));
		dumpBox.setText(T.get(29));
		soundLbl.setText(T.get(31));
		soundBox.setText(T.get(32));
		deckLbl.setText(T.get(33));
		bgLbl.setText(T.get(34));
		deckChoose.setText(T.get(35));
		backLbl.setText(T.get(36));
		backChoose.setText(T.get(37));
		bgChoose.setText(T.get(38));
		sizeLbl.setText(T.get(97));
		// Size texts 98 to 101 follow the size indexes 0 to 3.
		for (int i = 0; i < 4; i++) sizeBtn[i].setText(T.get(98 + i));
		closeBtn.setText(T.get(40));
	}

	//==============
	private void resize(int six) {
	//==============
		M.six = six;
		// M.sf must be set before fitSize, which places the panels and buttons by it; the board
		// and the score panel are given the index and scale their own contents before being
		// placed.
		M.sf = M.sfarr[six];
		B.resizeBoard(six);
		M.scorePanel.setSize(six);
		M.fitSize();
	}
}
