/*
 * Builds a fixed file URI, resolves a sibling path against it, and prints both.
 */
import java.net.URI;

public class TestCommand{

	public static void main(String[] args){

		String loc = "file:///c:/Program!Files/Example!Corp/UVTerm/";

		URI uri = null;
		
		try {
			uri = new URI(loc);
			// The ".." steps up past UVTerm/, so the result ends in Example!Corp/Shared/mac.xml.
			URI resolve = uri.resolve("../Shared/mac.xml");
			System.out.println(resolve);
		} 
		catch (Exception exc) {
			System.out.println("unable to form "+exc.getMessage());
		}
		System.out.println(uri.getPath());
	}

}
