package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.Date;

public class secondDecor extends InternationalizedDecor
{
	private String zeroPlaceholder="";
	private String invalidPlaceholder="";
	private boolean invalidValueSet=false;
	private boolean sinceNow=false;
	private int invalidValue=-1;

	public secondDecor()
	{
 	}

    /**
     * Set the text to display in place of zeroed values as opposed to "00:00:00"
     */
	public secondDecor markZeroValuesWith(String what)
	{
        zeroPlaceholder=what;
        return this;
	}

    /**
     * If a certain cell contains a certain value, display a special code instead of the duration
     */
	public secondDecor setInvalidValue(int what, String how)
	{
		invalidValue=what;
		invalidValueSet=true;
        invalidPlaceholder=how;
		return this;
	}

    /**
     * If set, this will compute and display the difference in seconds between
     * the date in the specified column and the current one
     */
	public secondDecor tillNow()
	{
        sinceNow=true;
        return this;
	}

    public String decorate(LTable table, int row,int column, String width) throws TechException
    {
    	int value=table.getI(row,column);

        if (sinceNow && value!=0)
        {
            Date xNow=new Date();
            long endDate=xNow.getTime();
            long smhMillisec=value;
            smhMillisec=(long)(endDate/1000)-smhMillisec;
            value=(int)smhMillisec;
            if (value<0)
            {
                value=0;
            }
        }

        String data=dtl.getHMSduration(value);
        if (zeroPlaceholder.length()!=0 && value==0)
        {
            data=zeroPlaceholder;
        }
        if (invalidValueSet && value==invalidValue)
        {
            data=invalidPlaceholder;
        }

        return "  <td class='stData' style='width: "+width+";' align=right> "+data+" </td>\n";
    }
}
