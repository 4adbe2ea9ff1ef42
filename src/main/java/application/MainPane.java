/*
 * The main window: a pane on the primary stage's scene that holds the background picture, the
 * board, the score panel, the navigation panel, the command buttons and a message line. The
 * constructor builds them in the order the other classes need (texts, game and config, size,
 * sound, card images, score panel, board, nav panel) and starts the collect animation, whose end
 * offers a new game or restores a saved one. The game calls back here when a game starts, ends or
 * runs out of moves.
 */
package application;

import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaView;
import javafx.scene.transform.Scale;
import javafx.stage.Stage;
import javafx.stage.Window;

public class MainPane extends Pane {

	Stage stage;
	Texts T;
	Game G;
	BoardPane B;
	ScorePanel scorePanel;
	NavPanel navPanel;
	StatDialog statDlg;
	AboutDialog aboutDlg;
	SettingsDialog settingsDlg;
	HelpWindow help;

	/**
	 * Folders: currlib holds the config and the saved game, reslib the decks, backs, backgrounds
	 * and sounds, glib (a URL) the board pictures and buttons, hlib the help pages and flags.
	 */
	String currlib;
	String reslib = "res/";
	String glib = "file:gfx/";
	String hlib = "help/";

	/**
	 * Window position, read from and written to the config by Game.
	 */
	Point wPos = new Point(40, 30);

	/**
	 * Size index 0 to 3 (mini, small, large, full) and its scale factor; 3 is the base size that
	 * the layout numbers below and in BoardPane are given for.
	 */
	int six;
	double sf;
	double[] sfarr = {0.67, 0.76, 0.88, 1.0};
	double winW = 1230, winH = 720;

	Cursor hand = Cursor.HAND;
	Cursor nohand = Cursor.DEFAULT;

	ImageView background = new ImageView();
	ImageView newBtn, quitBtn, statBtn, settingsBtn, aboutBtn, exitBtn;
	Image[] quitImg = new Image[2];
	Label message = new Label();

	//==============
	public MainPane(String parm, Stage stage) {
	//==============
		this.stage = stage;
		currlib = parm.isEmpty() ? "." : parm;

		T = new Texts();
		// Game reads the config, which sets the language, the size and the window position.
		G = new Game(this);
		T.setLang(G.lang);
		six = G.newsix;
		sf = sfarr[six];
		G.sound = new SoundPlayer(reslib + "sounds/", G.sTypes);
		G.loadCardImages();
		G.loadBackImage();

		getChildren().add(background);
		showBackground();
		scorePanel = new ScorePanel(this);
		B = new BoardPane(this);
		navPanel = new NavPanel(this);
		getChildren().addAll(B, scorePanel, navPanel, message);
		message.setId("message");

		quitImg[0] = new Image(glib + "quit_us.png");
		quitImg[1] = new Image(glib + "quit_sv.png");
		newBtn = button("new.png", "NEW", 0);
		quitBtn = button("quit_us.png", "QUIT", 1);
		quitBtn.setImage(quitImg[G.lang]);
		statBtn = button("stat.png", "STAT", 2);
		settingsBtn = button("settings.png", "SETTINGS", 3);
		aboutBtn = button("about.png", "ABOUT", 4);
		exitBtn = button("exit.png", "EXIT", 5);
		// Both appear only when the collect animation has ended or a game runs.
		newBtn.setVisible(false);
		quitBtn.setVisible(false);

		Scene scene = new Scene(this);
		scene.getStylesheets().add(getClass().getResource("application.css").toExternalForm());
		stage.setScene(scene);
		stage.setResizable(false);
		stage.setX(wPos.x);
		stage.setY(wPos.y);
		stage.setOnCloseRequest(e -> {
			if (!exit()) e.consume();
		});
		fitSize();

		G.checkSaved();
		B.spreadCards(true);
	}

	//==============
	private ImageView button(String file, String id, int tnr) {
	//==============
		ImageView view = new ImageView(new Image(glib + file));
		view.setPreserveRatio(true);
		view.setId(id);
		view.setCursor(hand);
		Tooltip.install(view, new Tooltip(T.get(tnr)));
		view.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		getChildren().add(view);
		return view;
	}

	//==============
	public void fitSize() {  // place the buttons and panels for the size six
	//==============
		// The board and the score panel scale their own contents; here only their places and the
		// parts of this pane follow sf.
		ImageView[] btns = {newBtn, quitBtn, statBtn, settingsBtn, aboutBtn, exitBtn};
		double[] bx = {20, 20, 80, 140, 200, 260};
		for (int i = 0; i < btns.length; i++) {
			btns[i].setFitWidth(48 * sf);
			btns[i].relocate(bx[i] * sf, 600 * sf);
		}
		navPanel.getTransforms().setAll(new Scale(sf, sf));
		navPanel.relocate(360 * sf, 606 * sf);
		message.relocate(20 * sf, 665 * sf);
		scorePanel.relocate(990 * sf, 600 * sf);
		background.setFitWidth(winW * sf);
		background.setFitHeight(winH * sf);
		setPrefSize(winW * sf, winH * sf);
		stage.sizeToScene();
	}

	//==============
	public void showBackground() {  // the background picture numbered G.newbgnr
	//==============
		background.setImage(new Image("file:" + reslib + "bg" + G.newbgnr + ".jpg"));
		G.bgnr = G.newbgnr;
	}

	//==============
	public void showMessage(String text) {
	//==============
		message.setText(text);
	}

	//==============
	public void newGame() {
	//==============
		G.eTimer.stop();
		G.elapsedTime = 0;
		scorePanel.setTime();
		newBtn.setVisible(false);
		quitBtn.setVisible(true);
		showMessage(T.get(25));
		G.initGame();
	}

	//==============
	public void gameOver() {  // a win or a loss from checkAll or from noMoves
	//==============
		G.recordState();
		if (G.game_state == Game.WIN) {
			showMessage(T.get(8));
			G.playSound(Game.S_WIN, false);
		} else {
			showMessage(T.get(9));
			G.playSound(Game.S_LOSS, false);
		}
		G.game_state = Game.GAMEOVER;
		quitBtn.setVisible(false);
		B.clearMarkers();
		// The collect animation ends by showing newBtn and T 7.
		B.spreadCards(true);
	}

	//==============
	public void noMoves() {  // the player pressed quit: goTimer has stopped the clock
	//==============
		// Called from goTimer's handler, where a dialog cannot wait.
		Platform.runLater(() -> {
			if (ask(14, 13, 17, 18) == 17) {
				G.game_state = Game.LOSS;
				gameOver();
			} else {
				G.eTimer.play();
				navPanel.setVisible(true);
			}
		});
	}

	//==============
	public int ask(int title, int question, int... answers) {
	//==============
		// Returns the text number of the answer chosen, or -1 when the dialog is closed without one.
		Alert alert = new Alert(AlertType.CONFIRMATION, T.get(question));
		alert.initOwner(stage);
		alert.setTitle(T.get(title));
		alert.setHeaderText(null);
		List<ButtonType> types = new ArrayList<>();
		for (int a : answers) {
			ButtonData data = a == 17 ? ButtonData.YES : a == 18 ? ButtonData.NO : ButtonData.CANCEL_CLOSE;
			types.add(new ButtonType(T.get(a), data));
		}
		alert.getButtonTypes().setAll(types);
		int i = types.indexOf(alert.showAndWait().orElse(null));
		return i < 0 ? -1 : answers[i];
	}

	//==============
	public boolean exit() {  // false when the player goes on playing
	//==============
		if (G.game_state == Game.PLAYING) {
			int answer = ask(15, 16, 17, 18, 19);
			if (answer != 17 && answer != 18) return false;
			// The saved game is restored at the next start; one that cannot be written goes on.
			if (answer == 17 && !G.saveGame()) return false;
		}
		// Closing every window ends the JavaFX program; Game's shutdown hook then writes the config.
		for (Window w : new ArrayList<>(Window.getWindows())) {
			w.hide();
		}
		return true;
	}

	//==============
	public void showVideo(String name) {  // play a video over the board until it ends
	//==============
		try {
			MediaPlayer player = new MediaPlayer(new Media(new File(name).toURI().toString()));
			MediaView view = new MediaView(player);
			view.setFitWidth(winW * sf);
			getChildren().add(view);
			player.setOnEndOfMedia(() -> {
				getChildren().remove(view);
				player.dispose();
			});
			player.play();
		} catch (Exception exp) {
			System.err.println(String.format("Couldn't play video: %s", name));
			exp.printStackTrace();
		}
	}

	//==============
	EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>() {
	//==============
		@Override
		public void handle(MouseEvent e) {
			switch (((Node) e.getSource()).getId()) {
				case "NEW" -> newGame();
				case "QUIT" -> {
					// gameoverTiming finds the game still PLAYING and calls noMoves.
					if (G.game_state == Game.PLAYING) G.goTimer.play();
				}
				case "STAT" -> {
					if (statDlg == null) {
						statDlg = new StatDialog(MainPane.this);
						// changeLang sets the dialog's title and captions.
						B.changeLang(G.lang);
					}
					statDlg.setup();
					statDlg.show();
				}
				case "SETTINGS" -> {
					if (settingsDlg == null) settingsDlg = new SettingsDialog(MainPane.this);
					settingsDlg.show();
				}
				case "ABOUT" -> {
					if (aboutDlg == null) aboutDlg = new AboutDialog(MainPane.this);
					aboutDlg.show();
				}
				case "EXIT" -> exit();
				case "DUMP" -> {
					if (G.game_state == Game.PLAYING) G.autoDump();
				}
			}
		}
	};
}
