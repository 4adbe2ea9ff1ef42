/*
 * Draws the score panel, a scaled background image with four caption and value label rows for
 * cards left, score, elapsed time and game number, all read from the shared Game. init builds the
 * rows once, and setSize re-fonts and repositions them for a new window size. The set methods
 * refresh the values from the game, while clearAll blanks them. Positions and font come from
 * mainPane.six, an index from 0 to 3 into the offset tables.
 */
package application;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class ScorePanel extends Pane {

  MainPane		mainPane;
  Game        	game;
  
  int			six;
  double		panW;
  /**
   * Each table has one entry per size index from 0 to 3, giving caption x, value x and vertical
   * row spacing, so mainPane.six must stay within these bounds.
   */
  double[] 		txtX  = {  7,  14,  24,  30};
  double[]		valX  = {110, 118, 131, 140};
  double[]		dY    = { 13,  15,18.3,  20};
  
  ImageView		panel;
  Label    		txt1   = new Label();
  Label    		cleft  = new Label("0");
  Label    		txt2   = new Label();
  Label    		score  = new Label("0");
  Label    		txt3   = new Label();
  Label    		etime  = new Label("0:00");
  Label    		txt4   = new Label();
  Label    		gamenr = new Label(" ");
  
  Font			font;
  Font 			font10 = Font.font("Comic Sans MS", FontWeight.NORMAL, 10);
  Font 			font14 = Font.font("Comic Sans MS", FontWeight.NORMAL, 14);
  
  Color			colTxt = Color.web("#404040");
  Color 		colVal = Color.BLUE;
 
  // ==========================================================================
  public ScorePanel(MainPane mainPane) {

    this.mainPane = mainPane;
	game = mainPane.G;

    try { init(); } 
    catch (Exception e) { e.printStackTrace(); }
  }

// ==========================================================================
  private void init()  throws Exception {

	six = mainPane.six;
	
	// Indexes 0 and 1 use the 10-point font, and indexes 2 and 3 use the 14-point one.
	if (six < 2)
		font = font10;
	else
		font = font14;
	
	Image panImage = new Image(mainPane.glib + "scorepanel.png");
	panW   = panImage.getWidth();
	
	panel = new ImageView(panImage);
	panel.setPreserveRatio(true);
	// The width scales by mainPane.sf, and preserveRatio derives the height from it.
	panel.setFitWidth(panW * mainPane.sf);
    getChildren().add(panel);

    txt1.setText(mainPane.T.get(64));  							// cards left
    txt1.relocate(txtX[six], 20);
    txt1.setPrefWidth(100);
    txt1.setAlignment(Pos.CENTER_RIGHT);
    txt1.setFont(font);  
    txt1.setTextFill(colTxt);
    getChildren().add(txt1);
    
    cleft.setFont(font);
    cleft.setTextFill(colVal);
    cleft.relocate(valX[six], 20);
    getChildren().add(cleft);
 
    txt2.setText(mainPane.T.get(65));							// score
    // Row n sits at y = 20 + n * dY, so for index 2 the rows fall at 20, 38.3, 56.6 and 74.9.
    txt2.relocate(txtX[six], dY[six] + 20);
    txt2.setPrefWidth(100);
    txt2.setAlignment(Pos.CENTER_RIGHT);
    txt2.setFont(font); 
    txt2.setTextFill(colTxt);
    getChildren().add(txt2);
    
    score.setFont(font);
    score.setTextFill(colVal);
    score.relocate(valX[six], dY[six] + 20);
    getChildren().add(score);
    
    txt3.setText(mainPane.T.get(66));  						// elapsed time
    txt3.relocate(txtX[six], dY[six] * 2 + 20);
    txt3.setPrefWidth(100);
    txt3.setAlignment(Pos.CENTER_RIGHT);
    txt3.setFont(font); 
    txt3.setTextFill(colTxt);
    getChildren().add(txt3);
    
    etime.setFont(font);
    etime.setTextFill(colVal);
    etime.relocate(valX[six], dY[six] * 2 + 20);
    getChildren().add(etime);
   
    txt4.setText(mainPane.T.get(67));  						// game number
    txt4.relocate(txtX[six], dY[six] * 3 + 20);
    txt4.setPrefWidth(100);
    txt4.setAlignment(Pos.CENTER_RIGHT);
    // The game-number row always uses the 10-point font, at every size.
    txt4.setFont(font10); 
    txt4.setTextFill(colTxt);
    getChildren().add(txt4);
    
    gamenr.setFont(font10);
    gamenr.setTextFill(colVal);
    gamenr.relocate(valX[six], dY[six] * 3 + 20);
    getChildren().add(gamenr);
  }

 // ==========================================================================
 public void setSize(int six) {

	// The argument is overwritten here, so the layout follows mainPane.six whatever value is
	// passed.
	six = mainPane.six;
	
	if (six < 2)
		font = font10;
	else
		font = font14;
	
	panel.setFitWidth(panW * mainPane.sf);
	
	txt1.setFont(font);
    txt1.relocate(txtX[six], 20);
    
    cleft.setFont(font);
    cleft.relocate(valX[six], 20);
 
    txt2.setFont(font);
    txt2.relocate(txtX[six], dY[six] + 20);
    
    score.setFont(font);
    score.relocate(valX[six], dY[six] + 20);
    
    txt3.setFont(font); 
    txt3.relocate(txtX[six], dY[six] * 2 + 20);
     
    etime.setFont(font);
    etime.relocate(valX[six], dY[six] * 2 + 20);
    
    // txt4 and gamenr keep their font, and only their positions change.
    txt4.relocate(txtX[six], dY[six] * 3 + 20);
    gamenr.relocate(valX[six], dY[six] * 3 + 20);
 }
  
  // ==========================================================================
  public void clearAll() {	
	
    // The values become empty strings rather than zeros until setAll or the single setters fill
    // them again.
    cleft.setText("");
    score.setText("");  
    etime.setText("");
    gamenr.setText("");
  }

  // ==========================================================================
  public void setAll() {	
	
    setCleft(); 
    setScore();  
    setTime();
    gamenr.setText(Integer.toString(game.gamenr));
  }

  // ==========================================================================
  public void setScore() {	
	
    // This also refreshes the cards-left value alongside the score.
    score.setText(Integer.toString(game.score));  
    cleft.setText(Integer.toString(game.cardsLeft));
  }
  
  // ==========================================================================
  public void setCleft() {	
	
    cleft.setText(Integer.toString(game.cardsLeft));
  }
  
  // ==========================================================================
  public void setTime() {	
	   
	// elapsedTime is in seconds, so 125 gives 2 minutes and 5 seconds, shown as "2:05" because
	// %02d pads the seconds.
	int secs = game.elapsedTime;
	int mins = secs / 60;
  	secs %= 60;
	
    etime.setText(String.format("%d:%02d", mins, secs));
  }

}  // class ScorePanel
