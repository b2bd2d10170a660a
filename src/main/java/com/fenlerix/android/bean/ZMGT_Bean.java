/*
 * Holds two title strings, an image name and an int image id. The name and the id are separate
 * fields that nothing here keeps in step.
 */
package com.fenlerix.android.bean;

public class ZMGT_Bean {
	
	  private String title1;
	  private String title2;
	  private String image_name;
	  /**
	   * Defaults to 0 until setImageId is called.
	   */
	  private int imageId;
 
	   public void SetTitle1(String title){
		   title1=title;
	   }
	   public void SetTitle2(String title){
		   title2=title;
	   }
	   public String GetTitle1(){
		   return title1;
	   }
	   public String GetTitle2(){
		   return title2;
	   }
	   public String GetImageName(){
           return image_name;
       }

      public void SetImageName(String image_name){
           this.image_name=image_name;
       }
	   
	   public int getImageId() {
	        return imageId;
	    }

	    public void setImageId(int imageId) {
	        this.imageId = imageId;
	    }
	    
}
