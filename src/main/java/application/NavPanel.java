/*
 * The navigation panel: six buttons that walk the game's move list, to the start, one move back,
 * mark the present state, return to the mark, one move forward and to the last state. Each action
 * ends in G.checkAll, and setButtons lets only the steps that apply be pressed. Game shows the
 * panel while a game is played and refreshes it as moves are added.
 */
package application;

import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;

public class NavPanel extends HBox {

	MainPane M;
	Game G;

	Button resetBtn   = new Button("|<");
	Button backBtn    = new Button("<");
	Button markBtn    = new Button("M");
	Button gomarkBtn  = new Button("<M>");
	Button forwardBtn = new Button(">");
	Button resumeBtn  = new Button(">|");

	//==============
	public NavPanel(MainPane mainPane) {
	//==============
		M = mainPane;
		G = mainPane.G;
		setSpacing(4);

		Button[] btns = {resetBtn, backBtn, markBtn, gomarkBtn, forwardBtn, resumeBtn};
		for (int i = 0; i < btns.length; i++) {
			Tooltip.install(btns[i], new Tooltip(M.T.get(58 + i)));
		}
		getChildren().addAll(btns);

		resetBtn.setOnAction(e -> step(() -> G.undoAllMoves()));
		backBtn.setOnAction(e -> step(() -> G.undoMove()));
		markBtn.setOnAction(e -> step(() -> G.markNr = G.moveNr));
		gomarkBtn.setOnAction(e -> step(() -> G.returnMark()));
		forwardBtn.setOnAction(e -> step(() -> G.redoMove()));
		resumeBtn.setOnAction(e -> step(() -> G.redoAllMoves()));
		setVisible(false);
	}

	//==============
	private void step(Runnable action) {
	//==============
		action.run();
		G.checkAll();
		setButtons();
	}

	//==============
	public void setButtons() {
	//==============
		boolean back = G.moveNr >= 0;
		boolean forward = G.moveNr < G.moveList.size() - 1;
		resetBtn.setDisable(!back);
		backBtn.setDisable(!back);
		forwardBtn.setDisable(!forward);
		resumeBtn.setDisable(!forward);
		markBtn.setDisable(G.markNr == G.moveNr);
		// A mark cut off from the list by a later move can no longer be reached.
		gomarkBtn.setDisable(G.markNr == G.moveNr || G.markNr >= G.moveList.size());
	}
}
