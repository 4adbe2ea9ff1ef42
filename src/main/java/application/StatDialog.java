/*
 * The statistics window: last and high score, the winning, losing and present streaks, wins,
 * losses and win ratio, and the trend of the last results (1 a win, 0 a loss), all read from the
 * shared Game. setup refreshes the figures before each showing; BoardPane.changeLang sets the
 * captions, in the present language when the window is made. Reset asks before it clears the record.
 */
package application;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.stage.StageStyle;
import javafx.stage.Stage;

public class StatDialog extends Stage {

	MainPane M;
	Game G;
	Texts T;

	Label lblA = new Label(), lblS = new Label(), lblH = new Label(), lblT = new Label();
	Label a1Label = new Label(), a2Label = new Label();
	Label s1Label = new Label(), s2Label = new Label(), s3Label = new Label();
	Label h1Label = new Label(), h2Label = new Label(), h3Label = new Label();
	Label a1Val = new Label(), a2Val = new Label();
	Label s1Val = new Label(), s2Val = new Label(), s3Val = new Label();
	Label h1Val = new Label(), h2Val = new Label(), h3Val = new Label();
	Label trend = new Label();
	Button resetBtn = new Button();

	//==============
	public StatDialog(MainPane mainPane) {
	//==============
		super(StageStyle.UTILITY);
		M = mainPane;
		G = mainPane.G;
		T = mainPane.T;
		initOwner(M.stage);
		setResizable(false);

		GridPane grid = new GridPane();
		grid.setHgap(12);
		grid.setVgap(4);
		grid.setStyle("-fx-padding: 12;");
		Label[][] rows = {{lblA}, {a1Label, a1Val}, {a2Label, a2Val},
				{lblS}, {s1Label, s1Val}, {s2Label, s2Val}, {s3Label, s3Val},
				{lblH}, {h1Label, h1Val}, {h2Label, h2Val}, {h3Label, h3Val}, {lblT}};
		for (int r = 0; r < rows.length; r++) {
			grid.addRow(r, rows[r]);
		}
		for (Label caption : new Label[] {lblA, lblS, lblH, lblT}) {
			caption.getStyleClass().add("caption");
		}
		trend.setWrapText(true);
		trend.setMaxWidth(260);
		grid.add(trend, 0, rows.length, 2, 1);
		grid.add(resetBtn, 0, rows.length + 1);
		resetBtn.setOnAction(e -> reset());

		Scene scene = new Scene(grid);
		scene.getStylesheets().add(getClass().getResource("application.css").toExternalForm());
		setScene(scene);
	}

	//==============
	public void setup() {  // show Game's present figures
	//==============
		a1Val.setText(Integer.toString(G.lastScore));
		a2Val.setText(G.highScore + (G.newHigh ? T.get(57) : ""));
		s1Val.setText(Integer.toString(G.winStreak));
		s2Val.setText(Integer.toString(G.lossStreak));
		s3Val.setText(Integer.toString(G.currStreak));
		h1Val.setText(Integer.toString(G.wins));
		h2Val.setText(Integer.toString(G.losses));
		int games = G.wins + G.losses;
		h3Val.setText((games == 0 ? 0 : G.wins * 100 / games) + " %");
		trend.setText(G.wlTrend);
	}

	//==============
	private void reset() {
	//==============
		if (M.ask(14, 68, 17, 18) != 17) return;
		G.lastScore = G.highScore = G.wins = G.losses = 0;
		G.winStreak = G.lossStreak = G.currStreak = 0;
		G.newHigh = false;
		G.wlTrend = "";
		setup();
	}
}
