/*
 * Picks the punch writer for a format name and lists the single format offered. That format is
 * read from the payroll.exportGenerator property, with ADR as the default, and is stored as both
 * code and label in row 0.
 */
package it.garlevan.app.queuemetrics.payroll.writers;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;

public class punchWriterFactory
  {
  public static final int FORMAT_CODE = 0;
  public static final int FORMAT_LABEL = 1;

  public static baseWriter newWriter(String desiredFormat)
    {
    // The match is exact and case-sensitive, so 'adr' gets the base writer with empty output. A
    // null name throws NullPointerException.
    if(desiredFormat.equals("ADR"))
      return new formatADR();
    else
      return new baseWriter();
    }

  /**
   * Returns the list of available output formats
   */
  public static LTable getAvailableFormats(LProperties props)
    {
    LTable ltFormats = new LTable();

    String desiredFormat = props.getS("payroll.exportGenerator", "ADR");

    ltFormats.putS(0, FORMAT_CODE, desiredFormat);
    ltFormats.putS(0, FORMAT_LABEL, desiredFormat);

    return ltFormats;
    }
  }
