/*
 * Default punch writer. Its init stores the session table and the JDBC connection for subclasses,
 * which reach them through the protected getters. Extension, file name and punches are all empty,
 * and the MIME type is plain text. punchWriterFactory returns this class for any format other than
 * ADR, so such an export has an empty body.
 */
package it.garlevan.app.queuemetrics.payroll.writers;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

public class baseWriter
  {
  private LTable ltSessionsList = new LTable();
  private Connection connection = null;

  public baseWriter()
    {

    }

  /**
   * Replaces the empty table created at construction. A subclass that reads the list or the
   * connection needs init to run before getPunches.
   */
  public void init(LTable ltSessionsList, Connection connection) throws TechException
    {
    this.ltSessionsList = ltSessionsList;
    this.connection = connection;
    }


  protected LTable getSessionsList()
    {
    return ltSessionsList;
    }

  protected Connection getConnection()
    {
    return connection;
    }

  public String getExtension()
    {
    return "";
    }

  public String getFileName()
    {
    return "";
    }

  /**
   * Returns the MIME type for the content.
   */
  public String getMimeType()
    {
    return "text/plain";
    }

  public String getPunches()
    {
    return "";
    }

  }
