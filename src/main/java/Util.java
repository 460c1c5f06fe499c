/*
 * Shared colours and fonts for the interface; Type uses GREEN to show a non-negative leave
 * balance.
 */
import java.awt.Color;
import java.awt.Font;

public class Util
{
// Diverse couleur
public final static Color CBLEUTE = new Color(232, 242, 254);
public final static Color CSELEC = new Color(183,206,228);
public final static Color GREEN = new Color(19,121,25);

/**
 * Despite its name, this constant holds dark grey.
 */
public final static Color MYBLUE = Color.darkGray;
public final static Color BKGD = new Color(236,233,216);


public final static Font LARGE = new Font("Helvetica",Font.BOLD,16);
public final static Font MEDIUM = new Font("Helvetica",Font.BOLD,14);
public final static Font ITALIC = new Font("Helvetica",Font.ITALIC,14);
public final static Font SMALL = new Font("Helvetica",Font.PLAIN,10);

}
